/*
 * The static interstitial activity. AdActivityBase's onCreate supplies ad_model and close_button.
 * This class sets the tracking links, builds the image view with its click handler and makes Close
 * track the close, message the game and finish.
 */
package com.seltevel.ads.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.events.EventDispatcher;

/**
 * The static interstitial: the ad's image full screen, with a Close button.
 */
public class Static extends AdActivityBase
{
	@Override
	protected void onCreate( Bundle _saved_instance_state )
	{
		super.onCreate( _saved_instance_state );
		// The links are assigned before the first trackEvent call below.
		final VASTModel vast_model = ad_model.getVastModel();
		event_impression = vast_model.getImpressionLink();
		event_click = vast_model.getClickTrackingLink();

		ImageView image_view = createImageView( this, ad_model );
		image_view.setOnClickListener( view ->
		{
			trackEvent( CONST_EVENT_CLICK, AdLoader.AD_TYPE_STATIC );
			EventDispatcher.staticClicked();
			openAd( this, ad_model, vast_model.getReferrer(), ad_model.getClickThroughLink(), ad_model.getClickThroughAlternativeLink() );
		} );
		setAdView( image_view );
		close_button.setOnClickListener( view ->
		{
			trackEvent( CONST_EVENT_CLOSE, AdLoader.AD_TYPE_STATIC );
			EventDispatcher.staticClosed();
			finish();
		} );

		// Impression and open are tracked once per onCreate, after the views are set up; if the
		// activity is recreated, they are tracked again.
		trackEvent( CONST_EVENT_IMPRESSION, AdLoader.AD_TYPE_STATIC );
		trackEvent( CONST_EVENT_OPEN, AdLoader.AD_TYPE_STATIC );
	}
}
