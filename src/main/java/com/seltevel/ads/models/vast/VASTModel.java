/*
 * Carries everything VASTParser extracts from one VAST document: click-through and click-tracking
 * links, impression and referrer links, campaign and creative data, media files, tracking events
 * and the serialized source XML. The parser writes the public fields directly and the getters read
 * them back. The getters return the stored references, so a caller that changes a returned list
 * changes the model. A model from a no-fill response keeps only data_string, with has_ad_to_fill
 * false and both lists empty.
 */
package com.seltevel.ads.models.vast;

import com.seltevel.ads.models.TrackerModel;

import java.io.Serializable;
import java.util.ArrayList;

public class VASTModel implements Serializable
{
	public String speed_test_link;
	public long speed_test_package_size;
	public String click_through;
	public String click_through_video;
	public String click_through_video_interstitial;
	public String click_through_alternative;
	public String click_through_alternative_video;
	public String click_through_alternative_video_interstitial;
	public String click_tracking_url;
	public String click_tracking_video_url;
	public String click_tracking_video_interstitial_url;
	/**
	 * Filled in document order. It holds media files from every MediaFiles element, and tracking
	 * events with the custom impression and click links first, then the standard Tracking entries.
	 */
	public ArrayList<MediaFile> media_files = new ArrayList<>();
	public ArrayList<TrackingEvent> tracking_events = new ArrayList<>();
	/**
	 * Set true once the parser finds no error element under VAST, before any other ad data is
	 * read; adFilled returns it.
	 */
	public boolean has_ad_to_fill;
	/**
	 * Created empty with the model. Parse initializes it with tracking_events and then adds the
	 * error, click-tracking and impression links.
	 */
	public TrackerModel tracker = new TrackerModel();
	public String campaign_title;
	public String ad_title;
	public String ad_bundle_id;
	public int campaign_id;
	public int campaign_priority;
	public String creative_title;
	public int creative_id;
	public String production_app_id;
	public String error_url;
	public String impression_url;
	public String impression_video_url;
	public String impression_video_interstitial_url;
	public String referrer;
	public String referrer_video_interstitial;
	public String referrer_video;
	/**
	 * Serialized copy of the whole source document, kept even for no-fill responses; it holds
	 * "null" if serialization failed.
	 */
	public String data_string;

	public String getClickThroughLink()
	{
		return click_through;
	}

	public String getClickThroughVideoLink()
	{
		return click_through_video;
	}

	public String getClickThroughVideoInterstitialLink()
	{
		return click_through_video_interstitial;
	}

	public String getClickThroughAlternativeLink()
	{
		return click_through_alternative;
	}

	public String getClickThroughAlternativeVideoLink()
	{
		return click_through_alternative_video;
	}

	public String getClickThroughAlternativeVideoInterstitialLink()
	{
		return click_through_alternative_video_interstitial;
	}

	public ArrayList<MediaFile> getMediaFiles()
	{
		return media_files;
	}

	public ArrayList<TrackingEvent> getTrackingEvents()
	{
		return  tracking_events;
	}

	public boolean adFilled()
	{
		return has_ad_to_fill;
	}

	public String getSpeedTestLink()
	{
		return speed_test_link;
	}

	public long getSpeedTestSize()
	{
		return speed_test_package_size;
	}

	public String getVastString()
	{
		return data_string;
	}

	public TrackerModel getEventTracker()
	{
		return tracker;
	}

	public String getCampaignTitle()
	{
		return campaign_title;
	}

	public int getCampaignId()
	{
		return campaign_id;
	}

	public int getCampaignPriority()
	{
		return campaign_priority;
	}

	public String getCreativeTitle()
	{
		return creative_title;
	}

	public int getCreativeId()
	{
		return creative_id;
	}

	public String getProductionAppId()
	{
		return production_app_id;
	}

	public String getAdTitle()
	{
		return ad_title;
	}

	public String getErrorLink()
	{
		return error_url;
	}

	public String getImpressionLink()
	{
		return impression_url;
	}

	public String getImpressionVideoLink()
	{
		return impression_video_url;
	}

	public String getImpressionVideoInterstitialLink()
	{
		return impression_video_interstitial_url;
	}

	public String getReferrer()
	{
		return referrer;
	}

	public String getReferrerVideo()
	{
		return referrer_video;
	}

	public String getReferrerVideoInterstitial()
	{
		return referrer_video_interstitial;
	}

	public String getClickTrackingLink()
	{
		return click_tracking_url;
	}

	public String getClickVideoTrackingLink()
	{
		return click_tracking_video_url;
	}

	public String getClickVideoInterstitialTrackingLink()
	{
		return click_tracking_video_interstitial_url;
	}

	public String getBundleId()
	{
		return ad_bundle_id;
	}
}
