/*
 * Checks what UnityBridge.init does at start and that debug mode gates the SDK's log. The first
 * test plants an old cached file and expects init to ask for the production id, remove the TutoAds
 * cache folder and run the speed test; after a second init, a load's request carries the app list.
 * The second test reads Robolectric's captured log.
 */
package com.seltevel.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seltevel.UnityGame;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class StartTest
{
	@Rule
	public final UnityGame game = new UnityGame();

	@Test
	public void initAsksForTheProductionIdWipesTheOldCacheAndSendsTheAppList() throws Exception
	{
		File old_file = new File( game.activity.getExternalCacheDir(), "TutoAds/StaticAssets/Image_old.png" );
		// Both mkdirs and createNewFile must succeed, or the removal check below would prove
		// nothing.
		assertTrue( old_file.getParentFile().mkdirs() && old_file.createNewFile() );

		UnityBridge.init( game.activity );
		game.await( "ProductionAppIdRequest" );
		assertFalse( new File( game.activity.getExternalCacheDir(), "TutoAds" ).exists() );
		assertNotNull( game.server.awaitRequest( "GET /speedtest" ) );

		// A second init reads the app list anew
		UnityBridge.init( game.activity );
		UnityBridge.loadInterstitial( game.activity );
		game.await( "StaticLoaded" );
		String request = game.server.awaitRequest( "POST /vast/interstitial" );
		// The leading space marks where the body starts, since the recorded line is method, URI,
		// then body.
		assertTrue( request.contains( " bundle_id=com.seltevel.ads&platform=android&app_id=7&app_version=3.0&" ) );
		assertTrue( request.contains( "&bundle_ids=com.seltevel.ads&bundle_ids_versions=3.0" ) );
	}

	@Test
	public void debugModeSwitchesTheLogOnAndOff()
	{
		UnityBridge.setDebugMode( false );
		UnityBridge.print( "Game", "not logged" );
		UnityBridge.setDebugMode( true );
		UnityBridge.print( "Game", "logged" );
		// Only the message printed with debug on reaches the log.
		assertEquals( 1, ShadowLog.getLogsForTag( "Game" ).size() );
		assertEquals( "logged", ShadowLog.getLogsForTag( "Game" ).get( 0 ).msg );
	}
}
