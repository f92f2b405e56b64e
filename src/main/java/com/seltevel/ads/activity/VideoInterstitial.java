package com.seltevel.ads.activity;

import com.seltevel.ads.adloader.AdLoader;

/**
 * The video interstitial: Video's screen with the interstitial's links and messages. Close is
 * offered after TutoAds.video_interstitial_duration, or at the video's end.
 */
public class VideoInterstitial extends Video
{
	public VideoInterstitial()
	{
		// Runs after Video's field initializer, so onCreate sees the interstitial type.
		ad_type = AdLoader.AD_TYPE_VIDEO_INTERSTITIAL;
	}
}
