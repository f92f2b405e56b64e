/*
 * Base activity for ads shown full screen. onCreate reads the AdModel and its open and close
 * tracking links from the intent. setAdView wraps the subclass's view with a Close button.
 * trackEvent sends the stored link for an event and, for impressions and clicks, the ad type's
 * extra links. openAd records a click and opens the ad's link, with a fallback link. Back is
 * routed to Close only while it is visible.
 */
package com.seltevel.ads.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltevel.ads.TrackEvent;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.TrackerModel;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.providers.DataManager;
import com.seltevel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdActivityBase extends Activity
{
	/**
	 * Read from the "ad_model" extra in onCreate; any access before super.onCreate sees null.
	 */
	protected AdModel ad_model;

	/**
	 * Tracking targets for each lifecycle event; onCreate fills open and close from the ad's
	 * tracker, each subclass fills the others before calling trackEvent.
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
	 * Event codes for trackEvent. Though instance fields, they are final with constant
	 * initializers, so the switch can use them as case labels.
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
	 * Null until setAdView runs; onBackPressed checks for that.
	 */
	protected Button close_button;

	/**
	 * Takes the cached ad that TutoAds put in the intent.
	 */
	@Override
	protected void onCreate( Bundle _saved_instance_state )
	{
		super.onCreate( _saved_instance_state );
		// Requires the "ad_model" extra; without it, the getTracker call on the next line throws.
		ad_model = (AdModel) getIntent().getSerializableExtra( "ad_model" );
		event_open = ad_model.getTracker().getEventLink( TrackerModel.AD_OPEN );
		event_close = ad_model.getTracker().getEventLink( TrackerModel.AD_CLOSE );
	}

	/**
	 * Shows _ad_view full screen under a Close button; the subclass sets what the button does and
	 * when it is offered.
	 */
	protected void setAdView( View _ad_view )
	{
		FrameLayout layout = new FrameLayout( this );
		layout.addView( _ad_view, new FrameLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		close_button = new Button( this );
		close_button.setText( "Close" );
		// END follows layout direction, so this is top-right in left-to-right layouts. It is added
		// after the ad view, so it draws on top of it.
		layout.addView( close_button, new FrameLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END ) );
		setContentView( layout );
	}

	/**
	 * Back closes the ad while Close is offered.
	 */
	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is never called, so Back does nothing by itself. With Close hidden
		// or not yet created, Back is ignored.
		if ( close_button != null && close_button.getVisibility() == View.VISIBLE )
		{
			close_button.performClick();
		}
	}

	protected static ImageView createImageView( Context _context, AdModel _ad_model )
	{
		ImageView image_view = new ImageView( _context );
		// decodeFile reads a local path, so getImageLink must name a file already on the device;
		// it returns null for an unreadable file, which leaves the view empty.
		image_view.setImageBitmap( BitmapFactory.decodeFile( _ad_model.getImageLink() ) );
		// Lets the view resize to keep the image's aspect ratio.
		image_view.setAdjustViewBounds( true );
		return image_view;
	}

	/**
	 * Records the click, which lets the advertised app find its referrer once installed, and opens
	 * _link, or _alternative_link when nothing can open the first.
	 */
	protected static void openAd( Context _context, AdModel _ad_model, String _referrer, String _link, String _alternative_link )
	{
		VASTModel vast_model = _ad_model.getVastModel();
		try
		{
			// parseInt throws NumberFormatException for a null, empty or non-numeric id; the click
			// is then not recorded, but the link still opens.
			DataManager.setAdClick( _context, vast_model.getBundleId(), _referrer, Integer.parseInt( vast_model.getProductionAppId() ) );
		}
		catch ( NumberFormatException e )
		{
			Logger.d( "TutoAds", "AdActivityBase: No production app id to record the click with" );
		}

		// Only ActivityNotFoundException triggers the fallback, which reuses this intent, with its
		// NEW_TASK flag, and swaps its data to _alternative_link.
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( _link ) );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		try
		{
			_context.startActivity( intent );
		}
		catch ( ActivityNotFoundException e )
		{
			try
			{
				_context.startActivity( intent.setData( Uri.parse( _alternative_link ) ) );
			}
			catch ( RuntimeException e_alternative )
			{
				// A failing fallback is logged, not thrown, so the caller carries on.
				Logger.d( "TutoAds", "AdActivityBase: Nothing can open " + _link + " or " + _alternative_link );
			}
		}
	}

	/**
	 * Events without a case, such as error and the video events, are ignored here. _ad_type
	 * matters only for impression and click.
	 */
	protected void trackEvent( int _event_type, int _ad_type )
	{
		switch ( _event_type )
		{
			case CONST_EVENT_IMPRESSION:
				// Impression and click also send the third-party links; open and close send only
				// the tracker link.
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

	private void trackEventsToThirdParties( int _event_type, int _ad_type )
	{
		// Starts empty, so an event code without a case below dispatches nothing.
		List<String> event_links = new ArrayList<String>();

		// Rewarded video and video interstitial have their own links, other ad types the static ones
		switch ( _event_type )
		{
			case CONST_EVENT_IMPRESSION:
				// For example, an impression for AD_TYPE_STATIC or AD_TYPE_PANEL falls to the else
				// branch and uses getCustomImpressionEventLinks.
				if ( _ad_type == AdLoader.AD_TYPE_VIDEO )
				{
					event_links = ad_model.getCustomImpressionEventLinksVideo();
				}
				else if ( _ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL )
				{
					event_links = ad_model.getCustomImpressionEventLinksInterstitialVideo();
				}
				else
				{
					event_links = ad_model.getCustomImpressionEventLinks();
				}
				break;

			case CONST_EVENT_CLICK:
				if ( _ad_type == AdLoader.AD_TYPE_VIDEO )
				{
					event_links = ad_model.getCustomClickEventLinksVideo();
				}
				else if ( _ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL )
				{
					event_links = ad_model.getCustomClickEventLinksInterstitialVideo();
				}
				else
				{
					event_links = ad_model.getCustomClickEventLinks();
				}
				break;

		}

		// One dispatch per entry, in list order; a duplicate link is sent twice.
		for ( int i = 0; i < event_links.size(); i++ )
		{
			TrackEvent.dispatchEvent( event_links.get( i ) );
		}
	}
}
