/*
 * Shows the loaded panel ad as a banner at the bottom of the given activity's content view, and
 * removes it again. The static panel_view holds the one banner on screen across calls. ShowAd
 * takes the ad from AdLoader, first removes any banner already shown without animation, adds the
 * new view, optionally slides it in, and then sends impression tracking and the show message.
 * HideAd clears panel_view at once and removes the view either immediately or after the slide-out.
 */
package com.seltevel.ads.activity;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.seltevel.ads.TrackEvent;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.events.EventDispatcher;

import java.util.ArrayList;

/**
 * The panel: the ad's image as a banner across the bottom of the current activity.
 */
public class Panel
{
	private static final int SLIDE_DURATION = 500; // in milliseconds

	private static View panel_view;

	public static void ShowAd( final Activity _activity, final Context _context, boolean _animated )
	{
		final AdModel ad_model = AdLoader.getAdModel( AdLoader.AD_TYPE_PANEL );
		if ( ad_model == null )
		{
			// With no panel loaded, the game gets only the error message: nothing is hidden, shown
			// or tracked.
			EventDispatcher.panelError( "Panel not loaded" );
			return;
		}
		final VASTModel vast_model = ad_model.getVastModel();

		// A panel already shown gives way to the new one
		HideAd( _activity, _context, false );

		panel_view = AdActivityBase.createImageView( _activity, ad_model );
		panel_view.setOnClickListener( view ->
		{
			TrackEvent.dispatchEvent( vast_model.getClickTrackingLink() );
			dispatchEvents( ad_model.getCustomClickEventLinks() );
			EventDispatcher.panelClick();
			AdActivityBase.openAd( _context, ad_model, vast_model.getReferrer(), ad_model.getClickThroughLink(), ad_model.getClickThroughAlternativeLink() );
		} );

		ViewGroup content = _activity.findViewById( android.R.id.content );
		// MATCH_PARENT width, WRAP_CONTENT height and Gravity.BOTTOM pin the banner to the bottom
		// edge at the height of its image.
		content.addView( panel_view, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM ) );
		if ( _animated )
		{
			// slide(1, 0) starts one banner height lower, below the bottom edge, and ends in
			// place.
			panel_view.startAnimation( slide( 1, 0 ) );
		}

		// Impressions are sent only after the view has been added, and each link goes out on its
		// own thread through TrackEvent.
		TrackEvent.dispatchEvent( vast_model.getImpressionLink() );
		dispatchEvents( ad_model.getCustomImpressionEventLinks() );
		EventDispatcher.panelShow();
	}

	public static void HideAd( Activity _activity, Context _context, boolean _animated )
	{
		if ( panel_view == null )
		{
			return;
		}

		// panel_view is cleared before the view is removed, so a second HideAd during the
		// slide-out returns at once, and a ShowAd made then adds a new banner and leaves this one
		// alone.
		final View view = panel_view;
		panel_view = null;

		if ( _animated )
		{
			Animation animation = slide( 0, 1 );
			// setFillAfter holds the banner at its slid-out position until the delayed removal, so
			// it does not snap back into view.
			animation.setFillAfter( true );
			view.startAnimation( animation );
			view.postDelayed( () -> ( (ViewGroup) view.getParent() ).removeView( view ), SLIDE_DURATION );
		}
		else
		{
			( (ViewGroup) view.getParent() ).removeView( view );
		}
	}

	/**
	 * Moves the banner vertically, by its own height times _from and _to.
	 */
	private static Animation slide( float _from, float _to )
	{
		// Example: slide(0, 1) on a banner 100 pixels high moves it from 0 to 100 pixels down over
		// 500 ms.
		Animation animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
			Animation.RELATIVE_TO_SELF, _from, Animation.RELATIVE_TO_SELF, _to );
		animation.setDuration( SLIDE_DURATION );
		return animation;
	}

	private static void dispatchEvents( ArrayList<String> _links )
	{
		// An empty list sends nothing.
		for ( String link : _links )
		{
			TrackEvent.dispatchEvent( link );
		}
	}
}
