/*
 * Static helpers that read app, package and device figures from the Context, the system and /proc,
 * together with the SDK's own SharedPreferences file. The class keeps two values: the production
 * id, stored and returned as given, and first_session. The first initSharedPreferences call of the
 * process fixes first_session from the stored session flag, and later calls leave it alone.
 * isFirstSession calls initSharedPreferences itself, so it gives an answer whether or not init ran
 * first.
 */
package com.seltevel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import com.seltevel.utils.DataStructures.AppData;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's and the device's figures, and the SDK's stored values.
 */
public class Data {

    private static final String PREFERENCES_NAME = "seltevel";
    private static final String KEY_SESSION_STARTED = "session_started";

    /**
     * Null until setProductionID is called.
     */
    private static String production_id;
    /**
     * Decided once per process, by the first initSharedPreferences call.
     */
    private static Boolean first_session;

    public static void init(Context _context) {
        initSharedPreferences(_context);
    }

    /**
     * Opens the SDK's preferences and, the first time in this process, decides whether this is the
     * app's first session: no session was stored before.
     *
     * @param _context
     */
    public static void initSharedPreferences(Context _context) {
        SharedPreferences preferences = getPreferences(_context);

        // The flag is written right after it is read, so the next process finds a stored session
        // and reports false, while this process keeps its answer. Example: on a fresh install the
        // read gives false, so first_session becomes true and true is stored. apply updates the
        // in-memory preferences at once and writes to disk in the background.
        if (first_session == null) {
            first_session = !preferences.getBoolean(KEY_SESSION_STARTED, false);
            preferences.edit().putBoolean(KEY_SESSION_STARTED, true).apply();
        }
    }

    public static boolean isFirstSession(Context _context) {
        initSharedPreferences(_context);
        // Unboxes first_session, which the call above has set if it was still null.
        return first_session;
    }

    public static boolean getBooleanValue(Context _context, String _key, boolean _default_value) {
        return getPreferences(_context).getBoolean(_key, _default_value);
    }

    public static void setKeyValue(Context _context, String _key, boolean _value) {
        getPreferences(_context).edit().putBoolean(_key, _value).apply();
    }

    private static SharedPreferences getPreferences(Context _context) {
        // Every accessor goes through this one file name, and MODE_PRIVATE keeps the file to this
        // app.
        return _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setProductionID(String _production_id) {
        production_id = _production_id;
    }

    public static String getProductionID() {
        return production_id;
    }

    public static String getBundleID(Context _context) {
        return _context.getPackageName();
    }

    public static String getAppVersion(Context _context) {
        try {
            // Flag 0 asks for no extra package details; versionName is null when the manifest sets
            // none.
            return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package name gives null instead of an exception.
            return null;
        }
    }

    public static String getApplicationName(Context _context) {
        return _context.getApplicationInfo().loadLabel(_context.getPackageManager()).toString();
    }

    public static boolean isAmazon() {
        // The comparison ignores case, so "amazon" matches as well.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getPlatformName() {
        return isAmazon() ? "amazon" : "android";
    }

    /**
     * The installed apps that carry the SDK, that is, declare the provider
     * "<package>.tutoprovider"; this app is one of them.
     *
     * @param _context
     * @return
     */
    public static ArrayList<AppData> getAppList(Context _context) {
        ArrayList<AppData> app_list = new ArrayList<>();

        // GET_PROVIDERS fills in the providers field, which is null for packages that declare
        // none, hence the check below. On newer Android versions, only packages visible to this
        // app are listed.
        for (PackageInfo package_info : _context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS)) {
            if (package_info.providers == null) {
                continue;
            }

            for (ProviderInfo provider : package_info.providers) {
                // Example: package com.example.game matches only a provider whose authority is
                // exactly "com.example.game.tutoprovider".
                if ((package_info.packageName + ".tutoprovider").equals(provider.authority)) {
                    app_list.add(new AppData(package_info.packageName, package_info.versionName));
                    // break adds each package at most once, even if it declares several providers.
                    break;
                }
            }
        }

        return app_list;
    }

    /**
     * @return the device's memory in MB, 0 when it can't be read
     */
    public static long getTotalRAM() {
        // Example: "MemTotal: 3882312 kB" keeps the digits 3882312, and dividing by 1024 gives
        // 3791 MB, rounded down. A missing file, an empty file or a line without digits all end in
        // the catch, which returns 0.
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // First line: "MemTotal:  <n> kB"
            return Long.parseLong(reader.readLine().replaceAll("[^0-9]", "")) / 1024;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getOpenGLVersion(Context _context) {
        ActivityManager activity_manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        // The version comes back as text, such as "3.2".
        return activity_manager.getDeviceConfigurationInfo().getGlEsVersion();
    }

    public static int getScreenHeight(Context _context) {
        // In pixels, taken from the context's resources.
        return _context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context _context) {
        return _context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenDPI(Context _context) {
        return _context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * @return true while the app's process is in the foreground
     */
    public static boolean inForeground(Context _context) {
        ActivityManager activity_manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activity_manager.getRunningAppProcesses();

        // getRunningAppProcesses can return null, and then the app counts as not in the
        // foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named after the package is checked, and the first match decides
                // the result.
                if (process.processName.equals(_context.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }

        // Also false when no process of that name is listed.
        return false;
    }
}
