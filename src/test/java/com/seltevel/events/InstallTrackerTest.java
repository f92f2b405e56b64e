/*
 * Checks when install reports reach the server's /install path: from the Play install-referrer
 * service once a non-zero production id and init are both in place, and from referrers stored in
 * the SDK's provider on the first session on an Amazon device. Reports come from background work,
 * so tests advance the main looper and also sleep real time before asserting that nothing was
 * sent. startProcess resets static flags and creates the provider again, after which the
 * provider-based report is checked.
 */
package com.seltevel.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.seltevel.UnityGame;
import com.seltevel.providers.TutoProvider;
import com.seltevel.unity.UnityBridge;
import com.seltevel.utils.Data;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class InstallTrackerTest
{
	/**
	 * Content URI of the SDK provider's referrers table, used for inserting, counting and reading
	 * clicks.
	 */
	private static final Uri REFERRERS = Uri.parse( "content://com.seltevel.ads.tutoprovider/referrers" );

	@Rule
	public final UnityGame game = new UnityGame();

	private long installs()
	{
		// Counts install reports by their request prefix.
		return game.server.getRequests().stream().filter( request -> request.startsWith( "GET /install?" ) ).count();
	}

	private static void idleFor( Duration _duration )
	{
		shadowOf( Looper.getMainLooper() ).idleFor( _duration );
	}

	@Test
	public void playReferrerIsSentOnceTheProductionIdAndInitAreDoneAndOnlyOnce() throws Exception
	{
		// The Play Store's install-referrer service
		String store = "com.android.vending";
		// The package, the service, its bind intent filter and the binder handed back on bind are
		// all registered so that binding to the referrer service succeeds under Robolectric.
		PackageInfo store_package = new PackageInfo();
		store_package.packageName = store;
		store_package.versionCode = 80837300;
		shadowOf( game.activity.getPackageManager() ).installPackage( store_package );
		ComponentName service = new ComponentName( store, "com.google.android.finsky.externalreferrer.GetInstallReferrerService" );
		ServiceInfo service_info = new ServiceInfo();
		service_info.packageName = store;
		service_info.name = service.getClassName();
		shadowOf( game.activity.getPackageManager() ).addOrUpdateService( service_info );
		shadowOf( game.activity.getPackageManager() ).addIntentFilterForService( service, new IntentFilter( "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE" ) );
		shadowOf( game.activity.getApplication() ).setComponentNameAndServiceForBindService( service, new IGetInstallReferrerService.Stub()
		{
			@Override
			public Bundle c( Bundle _request )
			{
				// These values appear in the expected install query: the referrer URL-encoded as
				// ref, the two timestamps as ad_click_timestamp and install_start_timestamp.
				Bundle details = new Bundle();
				details.putString( "install_referrer", "utm_source=play&utm_campaign=7" );
				details.putLong( "referrer_click_timestamp_seconds", 1700000000L );
				details.putLong( "install_begin_timestamp_seconds", 1700000100L );
				return details;
			}
		} );

		// With production id "0" nothing is sent: after init, 3 seconds of looper time and a real
		// sleep, the count is 0.
		UnityBridge.setProductionAppId( "0" );
		UnityBridge.init( game.activity );
		idleFor( Duration.ofSeconds( 3 ) );
		Thread.sleep( 500 );
		assertEquals( 0, installs() );

		UnityBridge.setProductionAppId( "7" );
		idleFor( Duration.ofSeconds( 1 ) );
		// Setting "7" lets the report go within a second of looper time; the referrer's = and &
		// are encoded as %3D and %26.
		assertNotNull( game.server.awaitRequest( "GET /install?id=com.seltevel.ads&production_app_id=7&platform=android&app_version=3.0"
			+ "&ad_click_timestamp=1700000000&install_start_timestamp=1700000100&instant_experience_launched=0&ref=utm_source%3Dplay%26utm_campaign%3D7" ) );

		// A second init must not report again, so the count stays 1.
		UnityBridge.init( game.activity );
		idleFor( Duration.ofSeconds( 3 ) );
		Thread.sleep( 500 );
		assertEquals( 1, installs() );
	}

	private void recordClick( String _bundle_id, String _referrer, long _seconds_ago )
	{
		ContentValues values = new ContentValues();
		values.put( TutoProvider.TABLE_REFERRERS_ROW_BUNDLE_ID, _bundle_id );
		values.put( TutoProvider.TABLE_REFERRERS_ROW_PRODUCTION_APP_ID, 42 );
		values.put( TutoProvider.TABLE_REFERRERS_ROW_REFERRER, _referrer );
		// Timestamps are in seconds, so clicks can be placed in the past, e.g. 7200 seconds before
		// now for the older row.
		values.put( TutoProvider.TABLE_REFERRERS_ROW_TIMESTAMP, System.currentTimeMillis() / 1000 - _seconds_ago );
		assertNotNull( game.activity.getContentResolver().insert( REFERRERS, values ) );
	}

	/**
	 * Creates the provider again, as Android does when a new process of the app starts.
	 */
	private void startProcess( boolean _first_session )
	{
		// Both static fields keep their values between provider creations in one JVM, so they are
		// reset by reflection to make the new provider act as a fresh process.
		ReflectionHelpers.setStaticField( TutoProvider.class, "install_tracked", false );
		ReflectionHelpers.setStaticField( Data.class, "first_session", _first_session );
		Robolectric.setupContentProvider( TutoProvider.class, "com.seltevel.ads.tutoprovider" );
	}

	private int recordedClicks()
	{
		try ( Cursor cursor = game.activity.getContentResolver().query( REFERRERS, null, null, null, null ) )
		{
			return cursor.getCount();
		}
	}

	@Test
	public void amazonReferrerRecordedByAnSdkAppIsSentOnTheFirstSession() throws Exception
	{
		ShadowBuild.setManufacturer( "Amazon" );
		UnityBridge.init( game.activity );
		// Of the app's two clicks the newest, 60 seconds old, is the one reported; the other app's
		// click is left alone.
		recordClick( "com.seltevel.ads", "utm_source=older", 7200 );
		recordClick( "com.seltevel.ads", "utm_source=newest", 60 );
		recordClick( "com.example.other", "utm_source=other", 30 );

		startProcess( true );
		assertNotNull( game.server.awaitRequest( "GET /install?id=com.seltevel.ads&production_app_id=7&platform=amazon&app_version=3.0&ref=utm_source%3Dnewest" ) );
		// The app's own clicks were read and deleted; the other app's stays
		assertEquals( 1, recordedClicks() );
	}

	@Test
	public void noAmazonReferrerIsReadOffAmazonOrAfterTheFirstSession() throws Exception
	{
		UnityBridge.init( game.activity );
		recordClick( "com.seltevel.ads", "utm_source=newest", 60 );

		// A first session off Amazon, then an Amazon session that is not the first: neither reads
		// the row, so it stays and no install is sent.
		startProcess( true );
		ShadowBuild.setManufacturer( "Amazon" );
		startProcess( false );
		Thread.sleep( 500 );
		assertEquals( 1, recordedClicks() );
		assertEquals( 0, installs() );
	}
}
