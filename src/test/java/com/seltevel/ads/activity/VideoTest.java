/*
 * Checks the rewarded video and video interstitial screens: what the layout holds before and after
 * the video ends, when Close appears, and which tracking and click-through requests reach the
 * server. Playback is never run; the tests end the video by calling the shadow VideoView's
 * completion listener directly, and move time forward with the main looper's idleFor.
 * setCloseableVideo and interstitialVideoDuration are static bridge settings, so tearDown puts
 * them back to false and 5 after each test.
 */
package com.seltevel.ads.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.seltevel.UnityGame;
import com.seltevel.unity.UnityBridge;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith( RobolectricTestRunner.class )
public class VideoTest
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
		UnityBridge.setCloseableVideo( false );
		UnityBridge.interstitialVideoDuration( 5 );
	}

	private static ViewGroup layout( Video _screen )
	{
		// Child 0 of this layout is the VideoView while playing and an ImageView after completion;
		// child 1 is the Close view.
		return (ViewGroup) ( (ViewGroup) _screen.findViewById( android.R.id.content ) ).getChildAt( 0 );
	}

	/**
	 * Showing follows a finished load, and the Video activity is launched only after VideoOpened.
	 */
	private Video showRewardedVideo() throws Exception
	{
		UnityBridge.loadRewardedVideo( game.activity );
		game.await( "VideoLoaded" );
		UnityBridge.showRewardedVideo( game.activity );
		game.await( "VideoOpened" );
		return game.launch( Video.class );
	}

	@Test
	public void rewardedVideoPlaysToItsEndBeforeItCanBeClosed() throws Exception
	{
		Video screen = showRewardedVideo();
		VideoView video = (VideoView) layout( screen ).getChildAt( 0 );
		View close = layout( screen ).getChildAt( 1 );
		// The video plays from a downloaded .mp4 file that already exists on disk when the screen
		// opens.
		assertTrue( new File( shadowOf( video ).getVideoPath() ).getName().endsWith( ".mp4" ) );
		assertTrue( new File( shadowOf( video ).getVideoPath() ).exists() );
		assertNotNull( game.server.awaitRequest( "GET /track/impression_video" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/custom_impression_video?campaign=12" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/open?ad=video" ) );

		// No Close, and Back does nothing, before the end
		assertEquals( View.GONE, close.getVisibility() );
		// Back before completion leaves the screen open instead of finishing it.
		screen.onBackPressed();
		assertFalse( screen.isFinishing() );

		// Calling the listener with a null player stands for the video ending; the screen then
		// puts an image at child 0 and shows Close.
		shadowOf( video ).getOnCompletionListener().onCompletion( null );
		game.await( "VideoCompleted" );
		assertEquals( View.VISIBLE, close.getVisibility() );
		ImageView image = (ImageView) layout( screen ).getChildAt( 0 );
		assertNotNull( image.getDrawable() );

		image.performClick();
		game.await( "VideoClicked" );
		assertEquals( game.server.getAddress() + "/click/video", shadowOf( game.activity ).getNextStartedActivity().getDataString() );
		assertNotNull( game.server.awaitRequest( "GET /track/click_video" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/custom_click_video?creative=22" ) );

		// After completion the same Back press closes the screen and sends VideoClosed.
		screen.onBackPressed();
		game.await( "VideoClosed" );
		assertTrue( screen.isFinishing() );
		assertNotNull( game.server.awaitRequest( "GET /track/close?ad=video" ) );
	}

	@Test
	public void closeableRewardedVideoOffersCloseFromTheStart() throws Exception
	{
		UnityBridge.setCloseableVideo( true );
		Video screen = showRewardedVideo();
		// With closeable video on, Close is visible right after launch, without waiting for
		// completion.
		assertEquals( View.VISIBLE, layout( screen ).getChildAt( 1 ).getVisibility() );
	}

	@Test
	public void videoInterstitialOffersCloseAfterItsDuration() throws Exception
	{
		// With 3 seconds, Close is still GONE after 2900 ms of looper time and VISIBLE after 200
		// ms more, 3100 ms in all, so the switch falls between.
		UnityBridge.interstitialVideoDuration( 3 );
		UnityBridge.loadInterstitialVideo( game.activity );
		game.await( "InterstitialLoaded" );
		UnityBridge.showInterstitialVideo( game.activity );
		game.await( "InterstitialOpened" );
		// VideoInterstitial is assignable to Video, so the same layout helper serves both screens.
		Video screen = game.launch( VideoInterstitial.class );
		VideoView video = (VideoView) layout( screen ).getChildAt( 0 );
		View close = layout( screen ).getChildAt( 1 );
		assertNotNull( game.server.awaitRequest( "GET /track/impression_interstitial" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/custom_impression_interstitial?campaign=12" ) );

		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 2900 ) );
		assertEquals( View.GONE, close.getVisibility() );
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofMillis( 200 ) );
		assertEquals( View.VISIBLE, close.getVisibility() );

		shadowOf( video ).getOnCompletionListener().onCompletion( null );
		game.await( "InterstitialCompleted" );
		layout( screen ).getChildAt( 0 ).performClick();
		game.await( "InterstitialClicked" );
		assertEquals( game.server.getAddress() + "/click/video_interstitial", shadowOf( game.activity ).getNextStartedActivity().getDataString() );
		assertNotNull( game.server.awaitRequest( "GET /track/click_interstitial" ) );
		assertNotNull( game.server.awaitRequest( "GET /track/custom_click_interstitial?creative=22" ) );

		close.performClick();
		game.await( "InterstitialClosed" );
		// Closing the interstitial sends InterstitialClosed; a VideoClosed count of zero shows the
		// rewarded video's message is not sent as well.
		assertEquals( 0, game.count( "VideoClosed" ) );
		assertTrue( screen.isFinishing() );
	}
}
