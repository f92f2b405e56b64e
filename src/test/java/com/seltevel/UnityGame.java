package com.seltevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.seltevel.ads.adloader.AdLoadState;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.providers.TutoProvider;
import com.seltevel.unity.UnityBridge;
import com.unity3d.player.UnityPlayer;

import adserver.AdServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.commons.io.output.TeeOutputStream;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

/**
 * The Unity game's side in the tests: the ad server stand-in, the game's activity, the bridge set up
 * as a game does it, and the UnitySendMessage lines that the game received (read off the output).
 * Each test gets them anew as a rule.
 */
public class UnityGame extends ExternalResource
{
	public AdServer server;
	public Activity activity;
	/**
	 * Kept so that after() can restore the real console.
	 */
	private final PrintStream console = System.out;
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();

	@Override
	protected void before() throws IOException
	{
		server = new AdServer();
		// Output still reaches the console and is copied into the buffer; autoflush makes each
		// line countable at once.
		System.setOut( new PrintStream( new TeeOutputStream( console, output ), true ) );
		// Android creates the app's providers when its process starts
		Robolectric.setupContentProvider( TutoProvider.class, "com.seltevel.ads.tutoprovider" );
		activity = Robolectric.buildActivity( Activity.class ).setup().get();
		UnityPlayer.currentActivity = activity;

		// The same setup as a Unity game's; each test calls UnityBridge.init itself.
		UnityBridge.getInstance( activity );
		UnityBridge.setDebugMode( true );
		UnityBridge.setStaticEvents( "Game", "StaticLoaded", "StaticOpened", "StaticClicked", "StaticClosed", "StaticNoFill", "StaticError" );
		UnityBridge.setVideoEvents( "Game", "VideoLoaded", "VideoOpened", "VideoClosed", "VideoCompleted", "VideoClicked", "VideoNoFill", "VideoError" );
		UnityBridge.setVideoInterstitialEvents( "Game", "InterstitialLoaded", "InterstitialOpened", "InterstitialClosed", "InterstitialCompleted", "InterstitialClicked", "InterstitialNoFill", "InterstitialError" );
		UnityBridge.setPanelEvents( "Game", "PanelLoaded", "PanelShow", "PanelClick", "PanelNoFill", "PanelError" );
		UnityBridge.setProductionAppIdRequest( "Game", "ProductionAppIdRequest" );
		UnityBridge.setVastUrl( server.getAddress() + "/vast/" );
		UnityBridge.setSpeedTestPacketUrl( server.getAddress() + "/speedtest" );
		UnityBridge.setInstallTrackingUrl( server.getAddress() + "/install?" );
		UnityBridge.setProductionAppId( "7" );
	}

	/**
	 * How often the game received _call, a method name with the start of its message, such as
	 * "StaticError(\"Interstitial".
	 */
	public int count( String _call )
	{
		String text = output.toString();
		int count = 0;
		// Counts from the start of the test, matches by prefix and includes overlapping hits:
		// "Static" counts every Static* message.
		for ( int i = text.indexOf( "Game." + _call ); i >= 0; i = text.indexOf( "Game." + _call, i + 1 ) )
		{
			count++;
		}
		return count;
	}

	/**
	 * Waits up to 10 seconds for the game to receive _call at least _times times in all, and for
	 * the load that sent it to end (the loader sends Loaded just before it frees the slot).
	 */
	public void await( String _call, int _times ) throws InterruptedException
	{
		// 200 polls of 50 ms give the 10 seconds.
		for ( int i = 0; i < 200 && ( count( _call ) < _times || loading() ); i++ )
		{
			Thread.sleep( 50 );
		}
		// Fails the test if the count is still short after 10 seconds.
		assertTrue( "the game did not receive " + _call + " " + _times + " times", count( _call ) >= _times );
	}

	private static boolean loading()
	{
		// Relies on the ad type constants running without gaps from AD_TYPE_STATIC to
		// AD_TYPE_PANEL.
		for ( int ad_type = AdLoader.AD_TYPE_STATIC; ad_type <= AdLoader.AD_TYPE_PANEL; ad_type++ )
		{
			if ( AdLoadState.getAdLoadState( ad_type ) == AdLoadState.LOADING )
			{
				return true;
			}
		}
		return false;
	}

	public void await( String _call ) throws InterruptedException
	{
		await( _call, 1 );
	}

	/**
	 * Starts the activity that a show call asked for, as Android would.
	 */
	public <T extends Activity> T launch( Class<T> _type )
	{
		Intent intent = shadowOf( activity ).getNextStartedActivity();
		// getNextStartedActivity takes the intent off Robolectric's list, so each show is launched
		// once; a different class fails here.
		assertEquals( _type.getName(), intent.getComponent().getClassName() );
		return Robolectric.buildActivity( _type, intent ).setup().get();
	}

	@Override
	protected void after()
	{
		// Restored before the server stops, so that later output goes to the console only.
		System.setOut( console );
		server.stop();
	}
}
