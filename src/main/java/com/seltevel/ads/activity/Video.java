/*
 * One activity class serves both video ad types. onCreate turns ad_type into the interstitial
 * flag, and that flag picks the tracking links, the game messages and the click-through links in
 * onCreate, onVideoCompleted, onAdClicked and close. The video plays in a VideoView, and when it
 * ends the ad's image replaces it and Close appears. A click on either view goes to onAdClicked,
 * and Close goes to close, which tracks the close, messages the game and finishes.
 */
package com.seltevel.ads.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.seltevel.ads.TutoAds;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.events.EventDispatcher;

/**
 * The rewarded video: plays the ad's video full screen, then shows its image. Close is offered at
 * the end, or from the start when the video is closeable.
 */
public class Video extends AdActivityBase
{
	/**
	 * VideoInterstitial sets AD_TYPE_VIDEO_INTERSTITIAL, which picks its own links, messages and
	 * close rule.
	 */
	protected int ad_type = AdLoader.AD_TYPE_VIDEO;

	/**
	 * Set once in onCreate from ad_type.
	 */
	private boolean interstitial;
	private VideoView video_view;

	@Override
	protected void onCreate( Bundle _saved_instance_state )
	{
		super.onCreate( _saved_instance_state );
		VASTModel vast_model = ad_model.getVastModel();
		// ad_type has its final value here: the field initializer gives AD_TYPE_VIDEO, and
		// VideoInterstitial's constructor overwrites it before Android calls onCreate.
		interstitial = ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL;
		event_impression = interstitial ? vast_model.getImpressionVideoInterstitialLink() : vast_model.getImpressionVideoLink();
		event_click = interstitial ? vast_model.getClickVideoInterstitialTrackingLink() : vast_model.getClickVideoTrackingLink();

		video_view = new VideoView( this );
		video_view.setVideoPath( ad_model.getVideoLink() );
		video_view.setOnClickListener( view -> onAdClicked() );
		video_view.setOnCompletionListener( player -> onVideoCompleted() );
		setAdView( video_view );
		close_button.setOnClickListener( view -> close() );

		// The rewarded video shows Close from the start only when TutoAds.is_video_closeable is
		// set; the interstitial always starts without it.
		close_button.setVisibility( !interstitial && TutoAds.is_video_closeable ? View.VISIBLE : View.GONE );
		if ( interstitial )
		{
			// For the interstitial, Close appears after TutoAds.video_interstitial_duration
			// milliseconds, posted on the looper of the thread running onCreate.
			new Handler().postDelayed( () -> close_button.setVisibility( View.VISIBLE ), TutoAds.video_interstitial_duration );
		}

		// Playback starts before impression and open are tracked.
		video_view.start();
		trackEvent( CONST_EVENT_IMPRESSION, ad_type );
		trackEvent( CONST_EVENT_OPEN, ad_type );
	}

	private void onVideoCompleted()
	{
		if ( interstitial )
		{
			EventDispatcher.videoInterstitialCompleted();
		}
		else
		{
			EventDispatcher.videoCompleted();
		}

		// The ad's image takes the video's place
		ImageView image_view = createImageView( this, ad_model );
		image_view.setOnClickListener( view -> onAdClicked() );
		ViewGroup layout = (ViewGroup) video_view.getParent();
		layout.removeView( video_view );
		// Index 0 makes the image the layout's first child, so it is drawn beneath any sibling
		// views that come after it.
		layout.addView( image_view, 0, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		// Both types show Close once the video ends, even if the interstitial's delay has not yet
		// passed.
		close_button.setVisibility( View.VISIBLE );
	}

	private void onAdClicked()
	{
		VASTModel vast_model = ad_model.getVastModel();
		trackEvent( CONST_EVENT_CLICK, ad_type );

		if ( interstitial )
		{
			EventDispatcher.videoInterstitialClicked();
			openAd( this, ad_model, vast_model.getReferrerVideoInterstitial(), ad_model.getClickThroughVideoInterstitialLink(), ad_model.getClickThroughAlternativeVideoInterstitialLink() );
		}
		else
		{
			EventDispatcher.videoClicked();
			openAd( this, ad_model, vast_model.getReferrerVideo(), ad_model.getClickThroughVideoLink(), ad_model.getClickThroughAlternativeVideoLink() );
		}
	}

	private void close()
	{
		// The close is tracked before the game is told and the activity finishes.
		trackEvent( CONST_EVENT_CLOSE, ad_type );

		if ( interstitial )
		{
			EventDispatcher.videoInterstitialClosed();
		}
		else
		{
			EventDispatcher.videoClosed();
		}
		finish();
	}
}
