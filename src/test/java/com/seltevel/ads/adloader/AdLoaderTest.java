/*
 * Checks how the ad loader handles server answers and its per-slot cache: no-fill and malformed
 * answers, padded ids, video answers without video media, the wait after a failed load, and
 * auto-caching while the app is in the foreground. setVastUrl points each ad type's request at a
 * chosen path, such as /nofill/interstitial. Cache settings are static, so tearDown restores them
 * after each test.
 */
package com.seltevel.ads.adloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.seltevel.UnityGame;
import com.seltevel.unity.UnityBridge;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class AdLoaderTest
{
	@Rule
	public final UnityGame game = new UnityGame();

	@Before
	public void setUp() throws Exception
	{
		UnityBridge.init( game.activity );
	}

	@After
	public void tearDown()
	{
		UnityBridge.setAutoCacheStaticState( false );
		// Failed slots wait out their timeout, so that the next test starts with none
		UnityBridge.setCacheFailedTimeout( 0 );
		// Two seconds of looper time lets a zero-second failed timeout pass before 60 is set
		// again.
		idleFor( 2 );
		UnityBridge.setCacheFailedTimeout( 60 );
		UnityBridge.setCacheStaticLimit( 1 );
		UnityBridge.setCacheIdleTimeout( 20 );
		UnityBridge.setCacheHandleTimeout( 5 );
	}

	private long requests( String _part )
	{
		// Counts recorded request lines holding the text, e.g. two POST /nofill/interstitial after
		// a retry.
		return game.server.getRequests().stream().filter( request -> request.contains( _part ) ).count();
	}

	private static void idleFor( int _seconds )
	{
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( _seconds ) );
	}

	@Test
	public void noFillAndMalformedAnswersGiveTheirMessages() throws Exception
	{
		UnityBridge.setVastUrl( game.server.getAddress() + "/nofill/" );
		UnityBridge.loadInterstitial( game.activity );
		game.await( "StaticNoFill" );

		// The stand-in answers tracking paths with an empty body, which is no VAST document
		UnityBridge.setVastUrl( game.server.getAddress() + "/track/" );
		UnityBridge.loadRewardedVideo( game.activity );
		// Only the start of the error text is given here.
		game.await( "VideoError(\"VAST is null" );
		assertEquals( 0, game.count( "StaticLoaded" ) + game.count( "VideoLoaded" ) );
	}

	@Test
	public void idsPaddedWithWhitespaceStillLoad() throws Exception
	{
		// The server answers this prefix with the padded-interstitial document; the load must
		// still end in StaticLoaded.
		UnityBridge.setVastUrl( game.server.getAddress() + "/vast/padded-" );
		UnityBridge.loadInterstitial( game.activity );
		game.await( "StaticLoaded" );
	}

	@Test
	public void aVideoAnswerWithoutVideoMediaIsRejectedForIt() throws Exception
	{
		UnityBridge.setVastUrl( game.server.getAddress() + "/vast/imageonly-" );
		UnityBridge.loadRewardedVideo( game.activity );
		game.await( "VideoError(\"AdLoader: AdType: 1 Ad video links are null" );
	}

	@Test
	public void aFailedSlotWaitsTheFailedTimeoutBeforeLoadingAgain() throws Exception
	{
		// With a 3 second failed timeout, a load 1 second after the no-fill sends nothing and the
		// count stays 1; after 4 seconds more, 5 in all, the slot loads again and a second request
		// goes out.
		UnityBridge.setCacheFailedTimeout( 3 );
		UnityBridge.setVastUrl( game.server.getAddress() + "/nofill/" );
		UnityBridge.loadInterstitial( game.activity );
		game.await( "StaticNoFill" );

		idleFor( 1 );
		UnityBridge.loadInterstitial( game.activity );
		assertEquals( 1, requests( "POST /nofill/interstitial" ) );

		idleFor( 4 );
		UnityBridge.loadInterstitial( game.activity );
		game.await( "StaticNoFill", 2 );
		assertEquals( 2, requests( "POST /nofill/interstitial" ) );
	}

	@Test
	public void autoCachingLoadsUpToTheCacheLimitWhileInTheForeground() throws Exception
	{
		UnityBridge.setCacheIdleTimeout( 1 );
		UnityBridge.setCacheHandleTimeout( 1 );
		UnityBridge.setCacheStaticLimit( 2 );
		UnityBridge.setAutoCacheStaticState( true );

		// The shadow ActivityManager reports this one process; while its importance is CACHED, 5
		// seconds pass with no request.
		ActivityManager activity_manager = (ActivityManager) game.activity.getSystemService( Context.ACTIVITY_SERVICE );
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo( "com.seltevel.ads", 1, new String[0] );
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf( activity_manager ).setProcesses( Collections.singletonList( process ) );
		idleFor( 5 );
		assertEquals( 0, requests( "POST /vast/interstitial" ) );

		// In the foreground auto-caching starts: one load, a second within 3 more seconds, and
		// after 5 more still 2 requests, the limit set above.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		idleFor( 1 );
		game.await( "StaticLoaded" );
		idleFor( 3 );
		game.await( "StaticLoaded", 2 );
		idleFor( 5 );
		assertEquals( 2, requests( "POST /vast/interstitial" ) );

		// With the cache full, a load answers at once from it
		int loaded = game.count( "StaticLoaded" );
		// The answer comes at once: StaticLoaded rises by one with no await and no new POST.
		UnityBridge.loadInterstitial( game.activity );
		assertEquals( loaded + 1, game.count( "StaticLoaded" ) );
		assertEquals( 2, requests( "POST /vast/interstitial" ) );
	}
}
