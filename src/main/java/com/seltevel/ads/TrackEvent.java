package com.seltevel.ads;

import android.util.Log;

import com.seltevel.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tracking calls that nobody waits for: no result is returned, and a failure is only logged.
 */
public class TrackEvent {

    /**
     * Calls a tracking link with a GET on its own thread. A null or empty link sends nothing.
     *
     * @param _link
     */
    public static void dispatchEvent(final String _link) {
        if (_link == null || _link.isEmpty()) {
            return;
        }

        // One new thread per call, since Android forbids network calls on the main thread.
        Thread thread = new Thread(() -> {
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(_link).openConnection();
                con.setRequestMethod("GET");
                // Reading the response code is what sends the request.
                Logger.d("TutoAds", "TrackEvent: " + _link + " answered " + con.getResponseCode());
                con.disconnect();
            } catch (Exception e) {
                Logger.d("TutoAds", "TrackEvent: Failed to call " + _link + "\n" + Log.getStackTraceString(e));
            }
        });

        thread.start();
    }
}
