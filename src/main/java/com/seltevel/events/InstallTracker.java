/*
 * Reports an app install to a remote tracking URL as a single HTTP GET. The attribution data comes
 * either from the Google Play install referrer (trackAndroid) or from ad-click rows that other
 * apps stored in their content providers (trackAmazon). Both entry points fill the same static
 * fields and then call trackInstall, which builds the query string from them. If the core is not
 * ready yet, trackInstall reposts a check on the handler every second until it is, then sends. The
 * request itself runs on a new thread, so the caller never waits on the network.
 */
package com.seltevel.events;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.seltevel.ads.TutoAds;
import com.seltevel.providers.DataManager;
import com.seltevel.utils.Data;
import com.seltevel.utils.DataStructures.Referrer;
import com.seltevel.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class InstallTracker {

  private static final int POST_DELAY = 1000;
  /**
   * Seconds, not milliseconds: 60*60*24*3 = 259200, which is 72 hours, compared in trackAmazon
   * against a difference of epoch seconds.
   */
  private static final long TIME_LIMIT = 60 * 60 * 24 * 3L;
  /**
   * Created when the class is first loaded, so it binds to that thread's Looper; the first use of
   * this class has to come from a thread that has one, such as the main thread.
   */
  private static Handler handler = new Handler();

  private static String tracking_url = "https://tracy.tutoads.tv/v3/install?";

  private static String install_referrer;
  private static String bundle_id;
  private static String app_version;

  private static String ad_click_timestamp;
  private static String install_start_timestamp;
  private static String instant_experience_launched;

  /**
   * Re-arms itself every POST_DELAY ms while the core is not initialized and calls trackInstall
   * once it is; the fields it sends are whatever trackAndroid or trackAmazon last stored.
   */
  private static final Runnable waitForCoreInit = new Runnable() {
    public void run() {
      if (!isCoreInitialized()) {
        handler.postDelayed(waitForCoreInit, POST_DELAY);
      } else {
        trackInstall();
      }
    }
  };

  // track for Google Play install referrer
  public static void trackAndroid(final Context _context) {
    try {
      // The flag is written only after an OK response, so any other outcome lets a later call try
      // again.
      boolean _install_tracked = Data.getBooleanValue(_context, "app_install_tracked", false);

      if (!_install_tracked) {
        // Create InstallReferrerClient
        final InstallReferrerClient _referrer_client = InstallReferrerClient.newBuilder(_context).build();

        // Start install referrer connection
        _referrer_client.startConnection(new InstallReferrerStateListener() {
          @Override
          public void onInstallReferrerSetupFinished(int responseCode) {
            switch (responseCode) {
              // success
              case InstallReferrerClient.InstallReferrerResponse.OK:
                // The fields are set before trackInstall runs, and the done flag is set right
                // after it returns, even when sending was deferred until the core is initialized.
                try {
                  // Get install referrer details
                  ReferrerDetails response = _referrer_client.getInstallReferrer();

                  // properties required for third-party install tracking
                  bundle_id = Data.getBundleID(_context);
                  app_version = Data.getAppVersion(_context);
                  install_referrer = response.getInstallReferrer();

                  // properties optional for third-party install tracking
                  ad_click_timestamp = String.valueOf(response.getReferrerClickTimestampSeconds());
                  install_start_timestamp = String.valueOf(response.getInstallBeginTimestampSeconds());
                  // Encoded as "1" or "0" for the query string rather than true/false.
                  instant_experience_launched = response.getGooglePlayInstantParam() ? "1" : "0";

                  // call the tracking URL for install tracking
                  trackInstall();

                  // flag this app to store that it has attributed an ad for this app
                  Data.setKeyValue(_context, "app_install_tracked", true);
                } catch (RemoteException e) {
                  Logger.d("TutoAds", "InstallTracker::startTracker: Error " + Log.getStackTraceString(e));
                }

                break;
              // unavailable
              case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                Logger.d("TutoAds", "InstallTracker::startTracker: Error API not available on the current Play Store app.");
                break;
              // connection error
              case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                Logger.d("TutoAds", "InstallTracker::startTracker: Error Connection couldn't be established.");
                break;
            }

            // Runs after every case of the switch and also for codes the switch does not list, so
            // the client is released once setup finishes.
            _referrer_client.endConnection();
          }

          @Override
          public void onInstallReferrerServiceDisconnected() {}
        });
      }
    } catch (Exception e) {
      Logger.d("TutoAds", "InstallTracker::trackAndroid: Error " + Log.getStackTraceString(e));
    }
  }

  // track for Amazon install referrer
  public static void trackAmazon(Context _context) {
    if (Data.isAmazon() == false) {
      Logger.d("TutoAds", "InstallTracker::trackAmazon: On Android Install Tracker is disabled");
      return;
    }

    if (Data.isFirstSession(_context) == false) {
      Logger.d("TutoAds", "InstallTracker::trackAmazon: This is not first session");
      return;
    }

    ArrayList<Referrer> referrers = DataManager.getReferrers(_context);

    if (referrers.size() == 0) {
      Logger.d("TutoAds", "InstallTracker::trackAmazon: Missing referrers");
      return;
    }

    // Picks the most recent click: with stored timestamps 100, 300 and 200 the loop ends on 300;
    // on a tie the earlier entry in the list is kept.
    Referrer referrer = referrers.get(0);

    for (Referrer referrer_data : referrers) {
      if (referrer_data.getTimestamp() > referrer.getTimestamp()) {
        referrer = referrer_data;
      }
    }

    long current_timestamp = System.currentTimeMillis() / 1000;
    long diff = current_timestamp - referrer.getTimestamp();

    // Example: a click at 1000 checked at 4600 gives diff 3600, which passes both tests. Checked
    // at 1000 it gives 0 and is rejected here. Checked at 260200 it gives 259200 and is rejected
    // by the limit below.
    if (diff <= 0) {
      Logger.d("TutoAds", "InstallTracker::trackAmazon: App was installed before user clicked on ad");
      return;
    }

    if (diff >= TIME_LIMIT) {
      Logger.d("TutoAds", "InstallTracker::trackAmazon: App was installed after 72hours limit");
      return;
    }

    // Only the referrer, bundle id and version are set here; the click, install-start and instant
    // fields keep any value from an earlier trackAndroid call, or stay null and are left out of
    // the query.
    install_referrer = referrer.getReferrer();

    bundle_id = Data.getBundleID(_context);
    app_version = Data.getAppVersion(_context);

    trackInstall();
  }

  // set tracking url for your TutoAds
  public static void setTrackingUrl(String _tracking_url) {
    // The base is joined to the query with no separator, so a replacement needs to end in '?' like
    // the default.
    tracking_url = _tracking_url;
  }

  // track install
  private static void trackInstall() {
    // return if core is not initialized
    if (!isCoreInitialized()) {
      // if not initialized then continue checking with POST_DELAY
      handler.postDelayed(waitForCoreInit, POST_DELAY);
    } else {
      // construct install refferer query
      // required parameters
      String query = "id=" + bundle_id;
      // The result looks like id=<bundle>&production_app_id=<id>&platform=<name>, followed by each
      // optional key whose field is non-null and then ref.
      query += "&production_app_id=" + Data.getProductionID();
      query += "&platform=" + Data.getPlatformName();

      // optional parameters
      if (app_version != null) {
        query += "&app_version=" + app_version;
      }

      if (ad_click_timestamp != null) {
        query += "&ad_click_timestamp=" + ad_click_timestamp;
      }

      if (install_start_timestamp != null) {
        query += "&install_start_timestamp=" + install_start_timestamp;
      }

      if (instant_experience_launched != null) {
        query += "&instant_experience_launched=" + instant_experience_launched;
      }

      // ref parameter
      if (install_referrer != null) {
        try {
          // The referrer is URL-encoded because a Play referrer string carries its own '&' and '='
          // pairs; if encoding throws, the ref key is left out entirely.
          query += "&ref=" + URLEncoder.encode(install_referrer, "utf-8");
        } catch (UnsupportedEncodingException e) {
          Logger.d("TutoAds", "InstallTracker::trackInstall:UnsupportedEncodingException");
          e.printStackTrace();
        }
      } else {
        // A missing referrer is still sent, as the literal text null.
        query += "&ref=null";
      }

      // call the tracking URL for install tracking
      callUrl(tracking_url, query);
    }
  }

  // invoke tracking url
  private static void callUrl(String _base_tracking_url, String _parameters) {
    final String url = _base_tracking_url + _parameters;
    Logger.d("TutoAds", "InstallTracker::callUrl: Tracking URL: " + url);

    // Runs off the calling thread. Reading the response code is what makes the request go out; the
    // status and body are not used.
    Thread thread = new Thread(() -> {
      try {
          URL _url            = new URL(url);
          HttpURLConnection _con = (HttpURLConnection) _url.openConnection();
          _con.setRequestMethod("GET");
          _con.getResponseCode();
          _con.disconnect();
      } catch (MalformedURLException ex) {
        Logger.d("TutoAds", "InstallTracker::callUrl:MalformedURLException");
        ex.printStackTrace();
      } catch (IOException ex) {
        Logger.d("TutoAds", "InstallTracker::callUrl:IOException");
        ex.printStackTrace();
      } catch (Exception ex) {
        Logger.d("TutoAds", "InstallTracker::callUrl:Exception");
        ex.printStackTrace();
      }
    });

    thread.setPriority(Thread.MAX_PRIORITY);
    thread.start();
  }

  private static boolean isCoreInitialized() {
    // True only when the production id is non-null, non-empty and not "0", and TutoAds.initialized
    // is set; trackInstall sends nothing until then.
    return (Data.getProductionID() != null && !Data.getProductionID().isEmpty() && !Data.getProductionID().equals("0") && TutoAds.initialized == true);
  } 
}
