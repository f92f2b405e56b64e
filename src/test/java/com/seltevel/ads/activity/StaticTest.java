/*
 * Drives the interstitial image ad through UnityBridge under Robolectric, from load through show
 * and click to close, and checks the Unity messages, the screen's views and the tracking requests
 * the server records at each step. The second test checks that showing with nothing loaded gives
 * only an error message. The steps of the first test keep their order: showing needs a finished
 * load, and the Static activity is launched only after StaticOpened.
 */
package com.seltevel.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.seltevel.UnityGame;
import com.seltevel.unity.UnityBridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class StaticTest
{
	@Rule
	public final UnityGame game = new UnityGame();

	@Before
	public void setUp() throws Exception
	{
		// Runs before each test so the bridge calls below find the SDK set up with the game's
		// activity.
		UnityBridge.init( game.activity );
	}

	@Test
	public void showsTheLoadedImageAndTracksItsClickAndClose() throws Exception
	{
		String server = game.server.getAddress();
		UnityBridge.loadInterstitial( game.activity );
		game.await( "StaticLoaded" );
		assertNotNull( game.server.awaitRequest( "GET /track/loaded?ad=interstitial" ) );

		UnityBridge.showInterstitial( game.activity );
		game.await( "StaticOpened" );
		Static screen = game.launch( Static.class );
		// The ad's root layout is the first child of the content view; its child 0 is the image
		// and child 1 the Close button, the order the casts below rely on.
		ViewGroup layout = (ViewGroup) ( (ViewGroup) screen.findViewById( android.R.id.content ) ).getChildAt( 0 );
		ImageView image = (ImageView) layout.getChildAt( 0 );
		Button close = (Button) layout.getChildAt( 1 );
		assertEquals( 320, ( (BitmapDrawable) image.getDrawable() ).getBitmap().getWidth() );
		assertEquals( "Close", close.getText().toString() );
		assertNotNull( game.server.awaitRequest( "GET /track/impression" ) );
		// awaitRequest matches a substring of the recorded request line, so the query must appear
		// exactly as written, parameter order included.
		assertNotNull( game.server.awaitRequest( "GET /track/custom_impression?campaign=11&publisher=com.seltevel.ads" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/open?ad=interstitial" ) );

		image.performClick();
		game.await( "StaticClicked" );
		// The click-through intent is started on the game activity, not on the ad screen, so it is
		// read from the activity's shadow.
		Intent opened = shadowOf( game.activity ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, opened.getAction() );
		assertEquals( server + "/click/interstitial", opened.getDataString() );
		assertNotNull( game.server.awaitRequest( "GET /track/click" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/custom_click?creative=21&platform=android" ) );
		// The click also stores a row in the SDK's referrers table: the advertised bundle, its
		// referrer and production app id 42.
		try ( Cursor referrers = game.activity.getContentResolver().query( Uri.parse( "content://com.seltevel.ads.tutoprovider/referrers" ), null, null, null, null ) )
		{
			assertTrue( referrers.moveToFirst() );
			assertEquals( "com.example.advertised", referrers.getString( referrers.getColumnIndex( "bundle_id" ) ) );
			assertEquals( "utm_source=seltevel&utm_content=interstitial", referrers.getString( referrers.getColumnIndex( "referrer" ) ) );
			assertEquals( 42, referrers.getInt( referrers.getColumnIndex( "production_app_id" ) ) );
		}

		// When nothing can open the click-through link, the alternative one is opened
		Intent alternative = new Intent( Intent.ACTION_VIEW, Uri.parse( server + "/click/interstitial_alternative" ) );
		// A resolver is registered only for the alternative URL and checkActivities is turned on,
		// so the primary link cannot be resolved and the second click must fall back.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf( game.activity.getPackageManager() ).addResolveInfoForIntent( alternative, browser );
		shadowOf( game.activity.getApplication() ).checkActivities( true );
		image.performClick();
		assertEquals( alternative.getData(), shadowOf( game.activity ).getNextStartedActivity().getData() );

		close.performClick();
		game.await( "StaticClosed" );
		// Close finishes the ad screen and sends the close tracking call with the ad type.
		assertTrue( screen.isFinishing() );
		assertNotNull( game.server.awaitRequest( "GET /track/close?ad=interstitial" ) );
	}

	@Test
	public void showingWithNothingLoadedIsAnError() throws Exception
	{
		UnityBridge.showInterstitial( game.activity );
		// Without a load, show answers with this error, and the zero count shows StaticOpened
		// never followed.
		game.await( "StaticError(\"Interstitial not loaded\")" );
		assertEquals( 0, game.count( "StaticOpened" ) );
	}
}
