/*
 * Robolectric tests of the panel through UnityBridge. The UnityGame rule supplies a fresh ad
 * server, activity and record of received messages for each test, and setUp initializes the
 * bridge. One test loads, shows, clicks and hides a panel, checking the view hierarchy, the game
 * messages, the tracking requests and the click-through intent. The other test shows a panel with
 * nothing loaded and checks for the error message and an unchanged view count.
 */
package com.seltevel.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.seltevel.UnityGame;
import com.seltevel.unity.UnityBridge;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class PanelTest
{
	@Rule
	public final UnityGame game = new UnityGame();

	@Before
	public void setUp() throws Exception
	{
		UnityBridge.init( game.activity );
	}

	@Test
	public void showsClicksAndHidesTheLoadedPanel() throws Exception
	{
		UnityBridge.loadPanel( game.activity, game.activity );
		game.await( "PanelLoaded" );
		ViewGroup content = game.activity.findViewById( android.R.id.content );
		// The child count before showing; the banner is expected as the one extra child, at this
		// index.
		int views = content.getChildCount();

		UnityBridge.showPanel( game.activity, game.activity, true );
		game.await( "PanelShow" );
		assertEquals( views + 1, content.getChildCount() );
		View banner = content.getChildAt( views );
		assertEquals( Gravity.BOTTOM, ( (FrameLayout.LayoutParams) banner.getLayoutParams() ).gravity );
		// The animation is present because the show was animated and started the slide-in.
		assertNotNull( banner.getAnimation() );
		// Tracking requests go out on their own threads, so the test waits for the server to
		// receive each one instead of checking at once.
		assertNotNull( game.server.awaitRequest( "GET /track/impression_panel" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/custom_impression_panel?campaign=13&publisher=com.seltevel.ads" ) );

		banner.performClick();
		game.await( "PanelClick" );
		// The click-through is opened by intent, so the intent's data string shows which link was
		// used.
		assertEquals( game.server.getAddress() + "/click/panel", shadowOf( game.activity ).getNextStartedActivity().getDataString() );
		assertNotNull( game.server.awaitRequest( "GET /track/click_panel" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/custom_click_panel?creative=23&platform=android" ) );

		UnityBridge.hidePanel( game.activity, game.activity, true );
		// Idling for one second runs the removal posted 500 ms after the animated hide.
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
		assertNull( banner.getParent() );
		assertEquals( views, content.getChildCount() );
	}

	@Test
	public void showingWithNothingLoadedIsAnErrorAndHidingDoesNothing() throws Exception
	{
		ViewGroup content = game.activity.findViewById( android.R.id.content );
		int views = content.getChildCount();
		UnityBridge.showPanel( game.activity, game.activity, false );
		// Panel.ShowAd sends this error when AdLoader has no panel, and then returns before
		// anything is shown.
		game.await( "PanelError(\"Panel not loaded\")" );
		assertEquals( 0, game.count( "PanelShow" ) );
		// With no banner on screen, hidePanel returns without touching the view tree.
		UnityBridge.hidePanel( game.activity, game.activity, true );
		assertEquals( views, content.getChildCount() );
	}
}
