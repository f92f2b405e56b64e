/*
 * Keeps a load state per ad slot, so callers can tell whether a load is running or has recently
 * failed. Video and video interstitial share one slot; static and panel each have their own. A
 * FAILED slot ignores setStateToLoading and resetState until the one-second tick counts past
 * AdLoader.getLoadFailedTimeout and sets it back to NONE; setStateToFailed restarts that count.
 * init must run on a thread with a Looper, because it creates the Handler that drives the tick.
 */
package com.seltevel.ads.adloader;

import android.os.Handler;

public class AdLoadState
{
	public static final int NONE = 0;
	public static final int LOADING = 1;
	public static final int FAILED = 2;

	private static int static_ad_load_state = NONE;
	private static int video_ad_load_state = NONE;
	private static int panel_ad_load_state = NONE;

	/**
	 * Ticks counted since the slot last failed; they advance only while it is FAILED.
	 */
	private static int static_ad_fail_timeout = 0;
	private static int video_ad_fail_timeout = 0;
	private static int panel_ad_fail_timeout = 0;

	private static Handler handler;

	public static void init()
	{
		handler = new Handler();
		// The first tick runs at once, and each run re-posts itself 1000 ms later.
		handler.post( update );
	}

	// Once per second, clears a failed state after the load-failed timeout has passed
	final static Runnable update = new Runnable()
	{
		@Override
		public void run()
		{
			if ( static_ad_load_state == FAILED )
			{
				static_ad_fail_timeout++;
				// Strictly greater: with a timeout of 3, the count goes 1, 2, 3, 4 and the slot
				// clears on the fourth tick, between 3 and 4 seconds after the failure.
				if ( static_ad_fail_timeout > AdLoader.getLoadFailedTimeout() )
				{
					static_ad_fail_timeout = 0;
					static_ad_load_state = NONE;
				}
			}

			if ( video_ad_load_state == FAILED )
			{
				video_ad_fail_timeout++;
				if ( video_ad_fail_timeout > AdLoader.getLoadFailedTimeout() )
				{
					video_ad_fail_timeout = 0;
					video_ad_load_state = NONE;
				}
			}

			if ( panel_ad_load_state == FAILED )
			{
				panel_ad_fail_timeout++;
				if ( panel_ad_fail_timeout > AdLoader.getLoadFailedTimeout() )
				{
					panel_ad_fail_timeout = 0;
					panel_ad_load_state = NONE;
				}
			}

			handler.postDelayed( this, 1000 );
		}
	};

	public static void setStateToLoading( int _ad_type )
	{
		switch ( _ad_type )
		{
			case AdLoader.AD_TYPE_STATIC:
				// A FAILED slot stays FAILED, so a load tried during the timeout does not mark it
				// LOADING.
				if ( static_ad_load_state != FAILED )
				{
					static_ad_load_state = LOADING;
				}
				break;
			case AdLoader.AD_TYPE_VIDEO:
			// Both video types map to the one video slot, so a failure of either one blocks both.
			case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
				if ( video_ad_load_state != FAILED )
				{
					video_ad_load_state = LOADING;
				}
				break;
			case AdLoader.AD_TYPE_PANEL:
				if ( panel_ad_load_state != FAILED )
				{
					panel_ad_load_state = LOADING;
				}
				break;
		}

	}

	public static void setStateToFailed( int _ad_type )
	{
		switch ( _ad_type )
		{
			case AdLoader.AD_TYPE_STATIC:
				// Restarts the count, so a repeated failure extends the wait.
				static_ad_fail_timeout = 0;
				static_ad_load_state = FAILED;
				break;
			case AdLoader.AD_TYPE_VIDEO:
			case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
				video_ad_fail_timeout = 0;
				video_ad_load_state = FAILED;
				break;
			case AdLoader.AD_TYPE_PANEL:
				panel_ad_fail_timeout = 0;
				panel_ad_load_state = FAILED;
				break;
		}
	}

	public static void resetState( int _ad_type )
	{
		switch ( _ad_type )
		{
			case AdLoader.AD_TYPE_STATIC:
				// resetState also leaves FAILED alone; only the update tick clears it.
				if ( static_ad_load_state != FAILED )
				{
					static_ad_load_state = NONE;
				}
				break;
			case AdLoader.AD_TYPE_VIDEO:
			case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
				if ( video_ad_load_state != FAILED )
				{
					video_ad_load_state = NONE;
				}
				break;
			case AdLoader.AD_TYPE_PANEL:
				if ( panel_ad_load_state != FAILED )
				{
					panel_ad_load_state = NONE;
				}
				break;
		}
	}

	public static int getAdLoadState( int _ad_type )
	{
		switch ( _ad_type )
		{
			case AdLoader.AD_TYPE_STATIC:
				return static_ad_load_state;
			case AdLoader.AD_TYPE_VIDEO:
			case AdLoader.AD_TYPE_VIDEO_INTERSTITIAL:
				return video_ad_load_state;
			case AdLoader.AD_TYPE_PANEL:
				return panel_ad_load_state;
		}
		// -1 for an unknown type, which matches none of NONE, LOADING or FAILED.
		return -1;
	}
}
