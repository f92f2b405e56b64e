/*
 * Runs the SDK the way a Unity game would, in one Robolectric test against the local AdServer. It
 * configures the bridge, calls init, and then handles the four ad types in turn. For each type it
 * loads an ad, waits until the loader has cached it, shows it and starts the activity that the
 * show call asked for. waitForAd polls the loader's static state, and launchStartedActivity reads
 * the intent that the show call left on the host activity. The panel is shown and hidden inside
 * the host activity, and the main looper is idled so the hide's delayed removal runs before the
 * server stops.
 */
package com.seltevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.seltevel.ads.adloader.AdLoadState;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.unity.UnityBridge;
import com.unity3d.player.UnityPlayer;

import adserver.AdServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does what a Unity game does with the SDK, under Robolectric, against the ad server stand-in:
 * starts it, then loads and shows one ad of each type. Its output is the UnitySendMessage lines
 * that the game receives, between the stand-in server's request lines.
 */
@RunWith( RobolectricTestRunner.class )
public class UnityGameExample
{
	@Test
	public void run() throws Exception
	{
		AdServer server = new AdServer();
		// setup() drives the activity through create, start and resume, so it has a content view
		// for the panel and records the activities it is asked to start.
		Activity activity = Robolectric.buildActivity( Activity.class ).setup().get();
		UnityPlayer.currentActivity = activity;

		UnityBridge.getInstance( activity );
		UnityBridge.setDebugMode( true );
		UnityBridge.setStaticEvents( "Game", "OnStaticLoaded", "OnStaticOpened", "OnStaticClicked", "OnStaticClosed", "OnStaticNoFill", "OnStaticError" );
		UnityBridge.setVideoEvents( "Game", "OnVideoLoaded", "OnVideoOpened", "OnVideoClosed", "OnVideoCompleted", "OnVideoClicked", "OnVideoNoFill", "OnVideoError" );
		UnityBridge.setVideoInterstitialEvents( "Game", "OnVideoInterstitialLoaded", "OnVideoInterstitialOpened", "OnVideoInterstitialClosed", "OnVideoInterstitialCompleted", "OnVideoInterstitialClicked", "OnVideoInterstitialNoFill", "OnVideoInterstitialError" );
		UnityBridge.setPanelEvents( "Game", "OnPanelLoaded", "OnPanelShow", "OnPanelClick", "OnPanelNoFill", "OnPanelError" );
		UnityBridge.setProductionAppIdRequest( "Game", "OnProductionAppIdRequest" );
		// All three endpoints use the local AdServer's address, so every request of the run
		// appears among its request lines.
		UnityBridge.setVastUrl( server.getAddress() + "/vast/" );
		UnityBridge.setSpeedTestPacketUrl( server.getAddress() + "/speedtest" );
		UnityBridge.setInstallTrackingUrl( server.getAddress() + "/install?" );
		UnityBridge.setProductionAppId( "7" );
		UnityBridge.init( activity );

		UnityBridge.loadInterstitial( activity );
		// waitForAd blocks until an ad of this type is cached and no longer loading, so the show
		// call that follows has an ad to show.
		waitForAd( AdLoader.AD_TYPE_STATIC );
		UnityBridge.showInterstitial( activity );
		// Robolectric does not start activities by itself; the show call only leaves an intent,
		// and launchStartedActivity builds the activity from it.
		launchStartedActivity( activity );

		UnityBridge.loadRewardedVideo( activity );
		waitForAd( AdLoader.AD_TYPE_VIDEO );
		UnityBridge.showRewardedVideo( activity );
		launchStartedActivity( activity );

		UnityBridge.loadInterstitialVideo( activity );
		waitForAd( AdLoader.AD_TYPE_VIDEO_INTERSTITIAL );
		UnityBridge.showInterstitialVideo( activity );
		launchStartedActivity( activity );

		UnityBridge.loadPanel( activity, activity );
		waitForAd( AdLoader.AD_TYPE_PANEL );
		// An animated hide removes the banner after SLIDE_DURATION, 500 ms, through postDelayed;
		// idling the main looper for one second lets that removal run.
		UnityBridge.showPanel( activity, activity, true );
		UnityBridge.hidePanel( activity, activity, true );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );

		server.stop();
	}

	/**
	 * Polls every 50 ms, at most 200 times (about 10 seconds), while nothing of _ad_type is cached
	 * or its state is LOADING. On timeout it returns without an error, so a failed load shows only
	 * in the later show call's messages.
	 */
	private static void waitForAd( int _ad_type ) throws InterruptedException
	{
		for ( int i = 0; i < 200 && ( AdLoader.getCachedAdsCount( _ad_type ) == 0 || AdLoadState.getAdLoadState( _ad_type ) == AdLoadState.LOADING ); i++ )
		{
			Thread.sleep( 50 );
		}
	}

	/**
	 * Starts the activity that the show call asked for, as Android would.
	 */
	private static void launchStartedActivity( Activity _activity ) throws ClassNotFoundException
	{
		Intent intent = shadowOf( _activity ).getNextStartedActivity();
		// Class.forName resolves the class named by the intent's component, asSubclass requires it
		// to be an Activity, and setup() runs that activity's onCreate, which builds and shows the
		// ad.
		Robolectric.buildActivity( Class.forName( intent.getComponent().getClassName() ).asSubclass( Activity.class ), intent ).setup();
	}
}
