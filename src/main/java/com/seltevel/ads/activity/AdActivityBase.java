package com.seltevel.ads.activity;

import android.app.Activity;

import com.seltevel.ads.TrackEvent;
import com.seltevel.ads.models.AdModel;

import java.util.ArrayList;
import java.util.List;

public class AdActivityBase extends Activity
{
	protected AdModel ad_model;

	/**
	 * Tracking targets for each lifecycle event; each subclass fills these before calling
	 * trackEvent.
	 */
	protected String event_impression;
	protected String event_open;
	protected String event_close;
	protected String event_error;
	protected String event_click;

	protected String event_video_start;
	protected String event_video_first_quartile;
	protected String event_video_midpoint;
	protected String event_video_third_quartile;
	protected String event_video_completed;
	protected String event_video_pause;
	protected String event_video_mute;
	protected String event_video_fullscreen;

	/**
	 * Values passed as _event_type to trackEvent.
	 */
	final protected int CONST_EVENT_IMPRESSION = 1;
	final protected int CONST_EVENT_OPEN = 2;
	final protected int CONST_EVENT_CLOSE = 3;
	final protected int CONST_EVENT_ERROR = 4;
	final protected int CONST_EVENT_CLICK = 5;

	final protected int CONST_EVENT_VIDEO_START = 6;
	final protected int CONST_EVENT_VIDEO_FIRST_QUARTILE = 7;
	final protected int CONST_EVENT_VIDEO_MIDPOINT = 8;
	final protected int CONST_EVENT_VIDEO_THIRD_QUARTILE = 9;
	final protected int CONST_EVENT_VIDEO_COMPLETED = 10;
	final protected int CONST_EVENT_VIDEO_PAUSE = 11;
	final protected int CONST_EVENT_VIDEO_MUTE = 12;
	final protected int CONST_EVENT_VIDEO_FULLSCREEN = 13;

	/**
	 * Only impression, open, close and click are dispatched. Impression and click also fire the ad
	 * model's extra links, so ad_model must be set before either is tracked. Other event types are
	 * ignored.
	 */
	protected void trackEvent( int _event_type, int _ad_type )
	{
		switch ( _event_type )
		{
			case CONST_EVENT_IMPRESSION:
				TrackEvent.dispatchEvent( event_impression );
				trackEventsToThirdParties( CONST_EVENT_IMPRESSION, _ad_type );
				break;
			case CONST_EVENT_OPEN:
				TrackEvent.dispatchEvent( event_open );
				break;
			case CONST_EVENT_CLOSE:
				TrackEvent.dispatchEvent( event_close );
				break;
			case CONST_EVENT_CLICK:
				TrackEvent.dispatchEvent( event_click );
				trackEventsToThirdParties( CONST_EVENT_CLICK, _ad_type );
				break;

		}
	}

	/**
	 * The link list depends on the ad type, because rewarded video and video interstitial each
	 * carry their own lists.
	 */
	private void trackEventsToThirdParties( int _event_type, int _ad_type )
	{
		List<String> event_links = new ArrayList<String>();

		// Ad types: 1 = rewarded video, 2 = video interstitial, others use the static links
		switch ( _event_type )
		{
			case CONST_EVENT_IMPRESSION:
				if ( _ad_type == 1 )
				{
					event_links = ad_model.getCustomImpressionEventLinksVideo();
				}
				else if ( _ad_type == 2 )
				{
					event_links = ad_model.getCustomImpressionEventLinksInterstitialVideo();
				}
				else
				{
					event_links = ad_model.getCustomImpressionEventLinks();
				}
				break;

			case CONST_EVENT_CLICK:
				if ( _ad_type == 1 )
				{
					event_links = ad_model.getCustomClickEventLinksVideo();
				}
				else if ( _ad_type == 2 )
				{
					event_links = ad_model.getCustomClickEventLinksInterstitialVideo();
				}
				else
				{
					event_links = ad_model.getCustomClickEventLinks();
				}
				break;

		}

		// If the event type matches neither case, the list stays empty and nothing is sent.
		for ( int i = 0; i < event_links.size(); i++ )
		{
			String event_link = event_links.get( i );
			TrackEvent.dispatchEvent( event_link );
		}
	}
}
