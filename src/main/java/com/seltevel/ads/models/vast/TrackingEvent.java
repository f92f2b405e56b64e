/*
 * Pairs a tracking event name with the link to call for it; VASTParser builds one per Tracking
 * element and one per custom impression or click link.
 */
package com.seltevel.ads.models.vast;

import java.io.Serializable;

public class TrackingEvent implements Serializable
{
	private String event;
	private String track_link;

	public void setEvent(String _event)
	{
		event = _event;
	}

	public void setTrackingLink(String _tracking_link)
	{
		track_link = _tracking_link;
	}

	public String getEvent()
	{
		return event;
	}

	public String getTrackingLink()
	{
		return track_link;
	}

	public String getDebugValues()
	{
		return "event: " + event + " track_link: " + track_link;
	}
}
