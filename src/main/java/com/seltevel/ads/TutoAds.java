/*
 * Static entry point of the ad SDK. init prepares shared data, deletes the cached TutoAds folder,
 * tracks the install and starts AdLoader, then sets the initialized flag. Each load, show and hide
 * method checks that flag first and returns silently while it is false. Load methods ask AdLoader
 * to fetch one ad type. Show methods take the cached AdModel for that type and fire an error event
 * when none is cached; otherwise they start the matching activity with the model as an extra and
 * may request a fresh load. Panels go straight to Panel. Two static settings, interstitial
 * duration and video closeability, are kept here.
 */
package com.seltevel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltevel.ads.activity.Panel;
import com.seltevel.ads.activity.Static;
import com.seltevel.ads.activity.Video;
import com.seltevel.ads.activity.VideoInterstitial;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdModel;
import com.seltevel.events.EventDispatcher;
import com.seltevel.events.InstallTracker;
import com.seltevel.unity.UnityBridge;
import com.seltevel.utils.Data;

import java.io.File;

public class TutoAds extends Activity
{
	public static final int MINOR_VERSION = 0;
	public static final int MAJOR_VERSION = 3;
	/**
	 * Set only after every step of init has returned, so an exception earlier in init leaves every
	 * load, show and hide call a no-op.
	 */
	public static boolean initialized = false;
	/**
	 * Milliseconds; the default of 5000 is 5 seconds, while setInterstitialVideoDuration takes
	 * seconds.
	 */
	public static int video_interstitial_duration = 5000;
	public static Boolean is_video_closeable = false;

	public static void init( Context _context )
	{
		UnityBridge.requestProductionAppId();
		Data.init( _context );

		// Removes the whole TutoAds folder under the external cache before AdLoader.init runs, so
		// loading starts with no leftover files there.
		File file_external_cache_dir = _context.getExternalCacheDir();
		File folder = new File( file_external_cache_dir, "TutoAds" );
		deleteFileRecursive( folder );

		InstallTracker.trackAndroid( _context );

		AdLoader.init( _context );
		initialized = true;
	}

	public static void loadStatic( final Context _context )
	{
		if ( !initialized )
		{
			return;
		}
		AdLoader.loadAd( _context, AdLoader.AD_TYPE_STATIC );
	}

	public static void loadVideo( final Context _context )
	{
		if ( !initialized )
		{
			return;
		}
		AdLoader.loadAd( _context, AdLoader.AD_TYPE_VIDEO );
	}

	public static void loadPanel( final Activity _activity, final Context _context )
	{
		if ( !initialized )
		{
			return;
		}
		AdLoader.loadAd( _context, AdLoader.AD_TYPE_PANEL );
	}

	public static void loadVideoInterstitial( final Context _context )
	{
		if ( !initialized )
		{
			return;
		}
		AdLoader.loadAd( _context, AdLoader.AD_TYPE_VIDEO_INTERSTITIAL );
	}

	public static void showStatic( final Context _context )
	{
		if ( !initialized )
		{
			return;
		}
		// getAdModel gives null when no static ad is cached; that case fires staticError and opens
		// nothing.
		AdModel ad_model = AdLoader.getAdModel( AdLoader.AD_TYPE_STATIC );
		if ( ad_model == null )
		{
			EventDispatcher.staticError( "Interstitial not loaded" );
			return;
		}
		Intent intent = new Intent( _context, Static.class );
		// NEW_TASK lets startActivity work from a Context that is not an Activity, such as the
		// application context.
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		// AdActivityBase.onCreate reads the model back with getSerializableExtra under the same
		// "ad_model" key.
		intent.putExtra( "ad_model", ad_model );
		_context.startActivity( intent );
		EventDispatcher.staticOpened();
		// Requests the next static ad right after this one is shown, so a later showStatic can
		// find one cached, but only when AdLoader allows auto-caching.
		if ( AdLoader.canAutoCacheStatic() )
		{
			AdLoader.loadAd( _context, AdLoader.AD_TYPE_STATIC );
		}
	}

	public static void showVideoInterstitial( Context _context )
	{
		if ( !initialized )
		{
			return;
		}
		AdModel ad_model = AdLoader.getAdModel( AdLoader.AD_TYPE_VIDEO_INTERSTITIAL );
		if ( ad_model == null )
		{
			EventDispatcher.videoInterstitialError( "Interstitial video not loaded" );
			return;
		}
		Intent intent = new Intent( _context, VideoInterstitial.class );
		// With CLEAR_TOP, if a VideoInterstitial is already in the task, the activities above it
		// are closed rather than a second copy being stacked on top.
		intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.putExtra( "ad_model", ad_model );
		_context.startActivity( intent );
		EventDispatcher.videoInterstitialOpened();

		// The video interstitial uses the same auto-cache switch as rewarded video.
		if ( AdLoader.canAutoCacheVideo() )
		{
			AdLoader.loadAd( _context, AdLoader.AD_TYPE_VIDEO_INTERSTITIAL );
		}
	}

	public static void showVideo( Context _context )
	{
		if ( !initialized )
		{
			return;
		}
		AdModel ad_model = AdLoader.getAdModel( AdLoader.AD_TYPE_VIDEO );
		if ( ad_model == null )
		{
			EventDispatcher.videoError( "Rewarded video not loaded" );
			return;
		}
		Intent intent = new Intent( _context, Video.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		intent.putExtra( "ad_model", ad_model );
		// Unlike the other show methods, the opened event fires before startActivity.
		EventDispatcher.videoOpened();
		_context.startActivity( intent );
		if ( AdLoader.canAutoCacheVideo() )
		{
			AdLoader.loadAd( _context, AdLoader.AD_TYPE_VIDEO );
		}
	}

	public static void showPanel( final Activity _activity, final Context _context, boolean _animated )
	{
		if ( !initialized )
		{
			return;
		}
		Panel.ShowAd( _activity, _context, _animated );
	}

	public static void hidePanel( final Activity _activity, final Context _context, boolean _animated )
	{
		if ( !initialized )
		{
			return;
		}
		Panel.HideAd( _activity, _context, _animated );
	}

	public static void setInterstitialVideoDuration( int _duration )
	{
		// Takes seconds and stores milliseconds: 7 becomes 7000. Inputs above 2147483 overflow int
		// in the multiplication.
		TutoAds.video_interstitial_duration = _duration;
		TutoAds.video_interstitial_duration *= 1000;
	}

	/**
	 * Depth-first, so children go before their directory, because File.delete removes only an
	 * empty directory. A missing path is not a directory and its delete just returns false.
	 */
	private static void deleteFileRecursive( File _file )
	{
		if ( _file.isDirectory() )
		{
			for ( File child : _file.listFiles() )
			{
				deleteFileRecursive( child );
			}
		}
		_file.delete();
	}

	public static void setCloseableVideo( Boolean _status )
	{
		TutoAds.is_video_closeable = _status;
	}

}
