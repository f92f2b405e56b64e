package com.seltevel.utils;

import android.util.Log;

/**
 * Debug log of the SDK. UnityBridge.setDebugMode turns it on; it is off by default.
 */
public class Logger {

    /**
     * One switch for the whole process; Log.d is called only while it is true.
     */
    public static boolean print_debug_logs = false;

    public static void d(String _tag, String _message) {
        if (print_debug_logs) {
            Log.d(_tag, _message);
        }
    }
}
