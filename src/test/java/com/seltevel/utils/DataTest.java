/*
 * Checks two static helpers of Data: the first-session flag, which stays true for the rest of a
 * process once decided and reads false from stored state in the next, and the app list, which
 * holds the host app plus installed packages with a tutoprovider authority.
 */
package com.seltevel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.seltevel.utils.DataStructures.AppData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class DataTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void firstSessionIsDecidedOncePerProcess()
	{
		Data.initSharedPreferences( context );
		assertTrue( Data.isFirstSession( context ) );
		Data.init( context );
		assertTrue( Data.isFirstSession( context ) );

		// The next process finds the session stored
		ReflectionHelpers.setStaticField( Data.class, "first_session", null );
		assertFalse( Data.isFirstSession( context ) );
	}

	private void install( String _package, String _authority )
	{
		PackageInfo package_info = new PackageInfo();
		package_info.packageName = _package;
		package_info.versionName = "1.2";
		// A null authority installs a package with no providers at all.
		if ( _authority != null )
		{
			ProviderInfo provider = new ProviderInfo();
			provider.packageName = _package;
			provider.name = "Provider";
			provider.authority = _authority;
			package_info.providers = new ProviderInfo[] { provider };
		}
		shadowOf( context.getPackageManager() ).installPackage( package_info );
	}

	@Test
	public void appListHoldsTheAppsThatDeclareTheSdkProvider()
	{
		install( "com.example.game", "com.example.game.tutoprovider" );
		install( "com.example.files", "com.example.files.fileprovider" );
		install( "com.example.plain", null );

		ArrayList<AppData> apps = Data.getAppList( context );
		// The host app comes first with version 3.0, then com.example.game with 1.2; the packages
		// with a fileprovider or no provider are left out.
		assertEquals( 2, apps.size() );
		assertEquals( "com.seltevel.ads", apps.get( 0 ).getBundleID() );
		assertEquals( "3.0", apps.get( 0 ).getAppVersion() );
		assertEquals( "com.example.game", apps.get( 1 ).getBundleID() );
		assertEquals( "1.2", apps.get( 1 ).getAppVersion() );
	}
}
