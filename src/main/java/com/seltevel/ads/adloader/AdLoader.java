package com.seltevel.ads.adloader;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.seltevel.ads.TrackEvent;
import com.seltevel.ads.TutoAds;
import com.seltevel.ads.capping.Capping;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.ads.models.vast.VASTParser;
import com.seltevel.events.EventDispatcher;
import com.seltevel.utils.Data;
import com.seltevel.utils.DataStructures.AppData;
import com.seltevel.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

/**
 *  Reference class for most of the ad loading functionality. This is very important field of SDK.
 *
 */
public class AdLoader {

    /**
     * VIDEO and VIDEO_INTERSTITIAL share the "video" endpoint, one cache count and
     * cache_video_limit.
     */
    public static final int AD_TYPE_STATIC = 0;
    public static final int AD_TYPE_VIDEO = 1;
    public static final int AD_TYPE_VIDEO_INTERSTITIAL = 2;
    public static final int AD_TYPE_PANEL = 3;

    /**
     * Passed to AdModel as the connection class; the speed test only ever picks the medium or slow
     * value.
     */
    public static final String CONNECTION_HIGH = "original";
    public static final String CONNECTION_MEDIUM = "large";
    public static final String CONNECTION_SLOW = "small";

    private static boolean auto_cache_static = false;
    private static boolean auto_cache_video = false;
    private static boolean auto_cache_panel = false;
    private static boolean is_caching_allowed = false;

    private static int cache_handle_timer = 0;
    /**
     * Counted in one-second ticks of update.
     */
    private static int cache_idle_timeout = 20; // in seconds
    private static int cache_failed_timeout = 60; // in seconds
    private static int cache_idle_timer; // in seconds
    private static int cache_handle_timeout = 5; // in seconds

    private static int cache_static_limit = 1;
    private static int cache_video_limit = 1;
    private static int cache_panel_limit = 1;

    private static String vast_load_url = "https://get.adhost.example/v3/load/";

    private static String game_list = "";
    private static String game_version_list = "";
    private static Context context;

    private static String connection_speed = CONNECTION_SLOW;
    private static String speed_test_url = "https://cdn.adhost.example/speed_test/100KB.css";
    /**
     * 100 * 1024 = 102400 bytes. This must equal the size of the file at speed_test_url, or the
     * measured speed is off by the same ratio.
     */
    private static int speed_test_package_size = 100 * 1024; // 100KB by default
    /**
     * Compared with the measured speed in kb/s, where 1 kb is 1024 bytes; only a strictly greater
     * speed selects medium.
     */
    private static int connection_speed_limit = 200; // in kb/s
    private static int connection_timeout = 30 * 1000; // 30s is by default

    private static ArrayList<AdModel> ad_models;
    private static Handler handler;

    /**
     * Initializes AdLoader class.
     *
     * @param _context
     */
    public static void init(Context _context) {

        AdLoadState.init();
        ad_models = new ArrayList<>();

        // The test runs on its own thread, so connection_speed keeps its previous value
        // (CONNECTION_SLOW at first) until the download finishes. Ads loaded in the meantime are
        // built for that value. The test URL, size and limit are read now, so their setters only
        // affect the test if called before init.
        setConnectionSpeed(speed_test_url, speed_test_package_size, connection_speed_limit);

        ArrayList<AppData> app_data = Data.getAppList(_context);

        context = _context;
        game_list = "";
        game_version_list = "";
        cache_handle_timer = 0;
        cache_idle_timer = cache_idle_timeout;
        is_caching_allowed = false;

        for (int i = 0; i < app_data.size(); i++) {
            try {
                // Each bundle ID and version is URL-encoded, and entries are joined with ';' only
                // between them, e.g. "a.b;c.d" and "1.0;2.3".
                game_list += URLEncoder.encode(app_data.get(i).getBundleID(), "UTF-8");
                game_version_list += URLEncoder.encode(app_data.get(i).getAppVersion(), "UTF-8");

                if (i + 1 < app_data.size()) {
                    game_list += ";";
                    game_version_list += ";";
                }
            } catch (Exception e) {
                Logger.d("TutoAds", "AdLoader: Failed to get game list.");
            }
        }

        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // thread that has one. update then runs on that thread once a second.
        handler = new Handler();
        handler.post(update);
    }

    /**
     * Loads AdModule from the server.
     *
     * @param _context
     * @param _ad_type
     */
    public static void loadAd(final Context _context, final int _ad_type) {

        if (canLoadAd(_ad_type)) {

            AdLoadState.setStateToLoading(_ad_type);

            // Network and parsing run on a fresh thread for each load. The loaded, no-fill and
            // error events below are dispatched from this worker thread, not the caller's.
            Thread downloading_thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    String load_url, url_params;

                    load_url = getAdLoadURL(_context, _ad_type);
                    url_params = getURLParameters(_context, _ad_type);

                    try {
                        VASTModel vast_model = getVastModel(load_url, url_params);

                        if (vast_model != null && vast_model.adFilled()) {

                            // connection_speed is read once here, so the model keeps the speed
                            // class known at this moment.
                            AdModel ad_model = new AdModel(_context, _ad_type, vast_model, connection_speed);

                            if (isAdModelValid(ad_model)) {

                                // This locks the same class monitor as the static synchronized
                                // getCachedAdsCount and getAdModel, so the list is not changed
                                // while they iterate.
                                synchronized (AdLoader.class) {
                                    ad_models.add(ad_model);
                                }

                                // Capping values are recorded only once the model is accepted.
                                // getURLParameters appends the Capping lists for the type to every
                                // later request.
                                addCappingParams(ad_model.adType(), ad_model.getVastModel().getCreativeId(),
                                        ad_model.getVastModel().getCampaignId(), ad_model.getVastModel().getBundleId());

                                TrackEvent.dispatchEvent(ad_model.getTracker().getEventLink("ad_loaded"));
                                EventDispatcher.sendAdLoadedEvent(_ad_type);

                                Logger.d("TutoAds",
                                        "AdType: " + ad_model.adType()
                                                + " CreativeID: " + ad_model.getVastModel().getCreativeId()
                                                + " CampaignID: " + ad_model.getVastModel().getCampaignId());
                            }

                            else {

                                // No error event is sent here because every false return from
                                // isAdModelValid has already dispatched one.
                                Logger.d("TutoAds", "AdType: " + _ad_type + " VAST url:" + load_url + " with params: " + url_params + " VAST model is not valid");

                                AdLoadState.setStateToFailed(_ad_type);
                            }

                        }
                        else {

                            if (vast_model == null) {
                                Logger.d("TutoAds", "AdType: " + _ad_type + " VAST url:" + load_url + " with params: " + url_params + " VAST is null, reason: error occurred in VAST structure");
                                EventDispatcher.sendErrorEvent(_ad_type, "VAST is null, reason: error occurred in VAST structure");
                            }

                            else if(!vast_model.adFilled()) {
                                Logger.d("TutoAds", "AdType: " + _ad_type + " VAST url:" + load_url + " with params: " + url_params + " Server didn't returned an ad");
                                EventDispatcher.sendNoFillEvent(_ad_type);
                            }

                            else {
                                Logger.d("TutoAds", "AdType: " + _ad_type + " VAST url:" + load_url + " with params: " + url_params + " Unknown VAST error");
                                EventDispatcher.sendErrorEvent(_ad_type, "Unknown VAST error");
                            }

                            AdLoadState.setStateToFailed(_ad_type);
                        }

                        // This is reached after both the accepted and the failed outcome, so on
                        // this path the loading state always ends with a reset. Exceptions jump to
                        // the catch, which sets the failed state without calling resetState.
                        AdLoadState.resetState(_ad_type);

                    } catch (Exception e) {
                        String stack_trace = Log.getStackTraceString(e);
                        Logger.d("TutoAds", "AdType: " + _ad_type + " VAST url:" + load_url + " with params: " + url_params + " Error while loading an ad");
                        Logger.d("TutoAds", "Stacktrace: \n" + stack_trace);
                        EventDispatcher.sendErrorEvent(_ad_type, "Error while loading an ad");
                        AdLoadState.setStateToFailed(_ad_type);
                    }

                }
            });

            downloading_thread.setPriority(Thread.NORM_PRIORITY);
            downloading_thread.start();
        }

        else { // can't load a new one, but a cached one may already be available

            // This branch covers both a full cache and a load already in progress. A cached ad is
            // announced again without a new request; a count of -1 sends nothing.
            if(getCachedAdsCount(_ad_type) > 0) {
                EventDispatcher.sendAdLoadedEvent(_ad_type);
            }
        }
    }

    /**
     * Gets VastModel from the server.
     *
     * @param _vast_url
     * @param _vast_params
     * @return VastModel
     */
    private static VASTModel getVastModel(String _vast_url, String _vast_params) {

        // Any failure while connecting, sending or parsing yields null, which loadAd reports as a
        // VAST structure error.
        HttpURLConnection con = null;
        VASTModel vast_model = null;

        try {
            Logger.d("TutoAds", "VAST url:" + _vast_url + " with params: " + _vast_params);

            URL url = new URL(_vast_url);
            con = (HttpURLConnection) url.openConnection();

            con.setConnectTimeout(connection_timeout);
            con.setDoOutput(true);
            con.setRequestMethod("POST");

            con.connect();

            // The parameters go in the POST body, not the URL; setDoOutput(true) is what allows
            // writing them.
            OutputStream os = con.getOutputStream();
            byte[] input = _vast_params.getBytes("utf-8");
            os.write(input, 0, input.length);
            os.flush();
            os.close();

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

            Document doc = dBuilder.parse(con.getInputStream());
            // normalize merges adjacent text nodes, so VASTParser sees each text value as one
            // node.
            doc.getDocumentElement().normalize();

            vast_model = VASTParser.Parse(doc);

            con.disconnect();
        }
        catch (Exception e) {
            Logger.d("TutoAds", "Stacktrace: \n" + Log.getStackTraceString(e));
            Logger.d("TutoAds", "AdLoader: Failed to load VAST url: " + _vast_url);

            if (con != null) con.disconnect();
        }

        return vast_model;
    }

    /**
     * Returns full server url, based on ad type passed as an argument.
     *
     * @param _context
     * @param _ad_type
     * @return
     */
    private static String getAdLoadURL(Context _context, int _ad_type) {

        String server_url = vast_load_url;

        // The type name is appended directly, so a URL given to setVastUrl must end with its own
        // separator; the default gives ".../v3/load/video". Both video types use the "video"
        // endpoint, and an unknown type gets the bare base URL.
        switch (_ad_type) {
            case AD_TYPE_STATIC: {
                server_url += "interstitial";
                break;
            }
            case AD_TYPE_VIDEO:
            case AD_TYPE_VIDEO_INTERSTITIAL: {
                server_url += "video";
                break;
            }
            case AD_TYPE_PANEL: {
                server_url += "panel";
                break;
            }
        }

        // The URL is capped at 2000 characters. Request parameters are not part of it; they go in
        // the POST body.
        if (server_url.length() > 2000) {
            server_url = server_url.substring(0, 2000);
        }

        return server_url;
    }

    /**
     * Returns url parameters. All the device specs. that is being sent to the server.
     *
     * @param _context
     * @param _ad_type
     * @return device url parameters
     */
    private static String getURLParameters(Context _context, int _ad_type)
    {
        String url_parameters;

        url_parameters  = "bundle_id=" + Data.getBundleID(_context);
        url_parameters += "&platform=" + Data.getPlatformName();
        url_parameters += "&app_id=" + Data.getProductionID();
        url_parameters += "&app_version=" + Data.getAppVersion(_context);
        url_parameters += "&sdk_major_v=" + TutoAds.MAJOR_VERSION;
        url_parameters += "&sdk_minor_v=" + TutoAds.MINOR_VERSION;
        url_parameters += "&android_version=" + Build.VERSION.RELEASE;
        url_parameters += "&android_api_level=" + Build.VERSION.SDK_INT;
        url_parameters += "&memory=" + Data.getTotalRAM();
        url_parameters += "&opengl_v=" + Data.getOpenGLVersion(_context);
        url_parameters += "&screen_h=" + Data.getScreenHeight(_context);
        url_parameters += "&screen_w=" + Data.getScreenWidth(_context);
        url_parameters += "&screen_dpi=" + Data.getScreenDPI(_context);
        // game_list was already encoded in init and goes in as is.
        url_parameters += "&bundle_ids=" + game_list;
        // The Capping strings are concatenated directly, with no '&' added here, so each must
        // carry its own separator and name.
        url_parameters += Capping.getGameList(_ad_type);
        url_parameters += "&bundle_ids_versions=" + game_version_list;
        url_parameters += Capping.getCreativeList(_ad_type);
        url_parameters += Capping.getCampaignList(_ad_type);

        return url_parameters;
    }



    /**
     * Tells whether we can load AdModel at this moment or not.
     * This is based on the loading state and the caching limit for a given ad type.
     *
     * @param _ad_type
     * @return true or false
     */
    private static boolean canLoadAd(int _ad_type) {

        int cached_ads = getCachedAdsCount(_ad_type);

        // -1 means counting threw, e.g. because ad_models is still null before init; no load is
        // started then.
        if (cached_ads < 0) {
            return false;
        }


        // Both video types share cache_video_limit and one count, but their load state is kept per
        // type. A limit of 0 or less stops loading for that group. An unknown type is never
        // loaded.
        switch (_ad_type){
            case AD_TYPE_STATIC:
                // The load state must be NONE, so each type has at most one load at a time. A type
                // left in any other state gets no new load from here.
                if (AdLoadState.getAdLoadState(_ad_type) == AdLoadState.NONE &&
                        cached_ads < cache_static_limit)
                    return true;
                break;

            case AD_TYPE_VIDEO:
            case AD_TYPE_VIDEO_INTERSTITIAL:
                if (AdLoadState.getAdLoadState(_ad_type) == AdLoadState.NONE &&
                        cached_ads < cache_video_limit)
                    return true;
                break;

            case AD_TYPE_PANEL:
                if (AdLoadState.getAdLoadState(_ad_type) == AdLoadState.NONE &&
                        cached_ads < cache_panel_limit)
                    return true;
                break;
        }

        return false;
    }



    /**
     * Tells if AdModel is valid or not.
     * This checks the integrity of AdModel basically.
     *
     * @param _ad_model
     * @return
     */
    private static boolean isAdModelValid(AdModel _ad_model) {

        // The image file must exist for every type, video included. Static and panel ads also need
        // a click link. Both video types need a video file and both video click links. Any other
        // type passes once the image exists. Each rejection dispatches an error event.
        if (_ad_model.getImageLink() != null) {
            File image_file = new File(_ad_model.getImageLink());

            if (image_file.exists() && !image_file.isDirectory()) {

                if (_ad_model.adType() == AD_TYPE_STATIC || _ad_model.adType() == AD_TYPE_PANEL) {
                    if (_ad_model.getClickThroughLink() == null || _ad_model.getClickThroughLink().equals("")) {
                        EventDispatcher.sendErrorEvent(_ad_model.adType(),
                                "AdLoader: AdType: " + _ad_model.adType() + " Ad click links is null or empty");

                        return false;
                    }
                }

                if (_ad_model.adType() == AD_TYPE_VIDEO ||
                        _ad_model.adType() == AD_TYPE_VIDEO_INTERSTITIAL) {

                    if (_ad_model.getVideoLink() != null) {
                        File video_file = new File(_ad_model.getVideoLink());

                        if (!video_file.exists() || video_file.isDirectory()) {
                            EventDispatcher.sendErrorEvent(_ad_model.adType(),
                                    "AdLoader: AdType: " + _ad_model.adType() + " Ad Video files doesn't exist");

                            return false;
                        }
                    }
                    else {
                        EventDispatcher.sendErrorEvent(_ad_model.adType(),
                                "AdLoader: AdType: " + _ad_model.adType() + " Ad video links are null");

                        return false;
                    }

                    if (_ad_model.getClickThroughVideoLink() == null || _ad_model.getClickThroughVideoLink().equals("") ||
                            _ad_model.getClickThroughVideoInterstitialLink() == null || _ad_model.getClickThroughVideoInterstitialLink().equals("")) {
                        EventDispatcher.sendErrorEvent(_ad_model.adType(),
                                "AdLoader: AdType: " + _ad_model.adType() + " Ad click links is null or empty");
                        return false;
                    }
                }

                return true;
            }
            else {
                EventDispatcher.sendErrorEvent(_ad_model.adType(),
                        "AdLoader: AdType: " + _ad_model.adType() + " Ad static resources are missing.");
            }

        }
        else {
            EventDispatcher.sendErrorEvent(_ad_model.adType(),
                    "AdLoader: AdType: " + _ad_model.adType() + " Ad static resources links are null");
        }

        return false;
    }

    /**
     * Adds these parameters to Capping module, to take a note of them
     *
     * @param _ad_type
     * @param _creative_id
     * @param _campaign_id
     * @param _bundle_id
     */
    private static void addCappingParams(int _ad_type, int _creative_id, int _campaign_id, String _bundle_id) {
        Capping.addCreative(_creative_id, _ad_type);
        Capping.addCampaign(_campaign_id, _ad_type);
        Capping.addGame(_bundle_id, _ad_type);
    }

    /**
     * Sets Connection speed type
     * Test performs in a separate thread. Here link to a test package should be provided, of specific size and limit for a speed
     *
     * @param speed_link
     * @param _package_size
     * @param _speed_limit
     */
    private static void setConnectionSpeed(final String speed_link, final long _package_size, final int _speed_limit) {
        Thread speed_thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // This fallback is kept when the test throws, including OutOfMemoryError. At 1
                // kb/s it stays below any limit of 1 or more, so a failed test selects
                // CONNECTION_SLOW.
                double speed = 1; // Kb/s, used when the test fails

                try {

                    URL url = new URL(speed_link);
                    InputStream input = url.openStream();

                    long start_timestamp = System.currentTimeMillis();

                    try {
                        IOUtils.toByteArray(input);
                    } finally {
                        input.close();
                    }

                    long end_timestamp = System.currentTimeMillis();

                    // Bytes divided by elapsed seconds, then converted to kb/s below. For example,
                    // 102400 bytes in 400 ms gives 256000 B/s, which is 250 kb/s; that beats the
                    // default 200 limit and selects CONNECTION_MEDIUM. openStream has already
                    // connected and read the headers before start_timestamp, so only the body
                    // download is timed.
                    speed = _package_size / ((double)(end_timestamp - start_timestamp) / 1000);
                    speed /= 1024; // Sets speed to kb/s

                } catch (OutOfMemoryError | Exception e) {

                    Logger.d("TutoAds", "AdLoader: Speed test was unsuccessful. \n" + Log.getStackTraceString(e));
                }

                Logger.d("TutoAds", "AdLoader: Connection speed: " + String.format("%.2f", speed) + " Kb/s");

                // Only MEDIUM or SLOW is ever chosen; this class never assigns CONNECTION_HIGH. A
                // speed equal to the limit counts as slow.
                if (speed > _speed_limit) {
                    connection_speed = CONNECTION_MEDIUM;
                }
                else {
                    connection_speed = CONNECTION_SLOW;
                }
            }
        });

        speed_thread.setPriority(Thread.NORM_PRIORITY);
        speed_thread.start();
    }

    /**
     * Returns number of cached models at a given time.
     * This is based on AD_TYPE.
     *
     * @param _ad_type
     * @return
     */
    public static synchronized int getCachedAdsCount(int _ad_type) {

        int cached_ads = 0;

        try {
            // Both video types count toward the same total; an unknown type counts 0. Any
            // exception, including ad_models being null before init, yields -1.
            for (int i = 0; i < ad_models.size(); i++) {

                switch (_ad_type){

                    case AD_TYPE_STATIC:
                        if (ad_models.get(i).adType() == AD_TYPE_STATIC)
                            cached_ads++;
                        break;

                    case AD_TYPE_VIDEO:
                    case AD_TYPE_VIDEO_INTERSTITIAL:
                        if (ad_models.get(i).adType() == AD_TYPE_VIDEO || ad_models.get(i).adType() == AD_TYPE_VIDEO_INTERSTITIAL)
                            cached_ads++;
                        break;

                    case AD_TYPE_PANEL:
                        if (ad_models.get(i).adType() == AD_TYPE_PANEL)
                            cached_ads++;
                        break;
                }
            }
        } catch (Exception e) {
            return -1;
        }


        return cached_ads;
    }

    /**
     * Returns the first valid cached AdModel of the given type and removes it from the cache.
     * Invalid models of that type found on the way are removed as well.
     *
     * @param _ad_type
     * @return
     */
    public static synchronized AdModel getAdModel(int _ad_type) {

        try {
            // The oldest matching entry is taken first. Each model is checked again because its
            // files may have gone since loading. Invalid ones are dropped, and i-- keeps the next
            // element from being skipped. Returns null when none is left or on an exception.
            for (int i = 0; i < ad_models.size(); i++) {

                switch (_ad_type){

                    case AD_TYPE_STATIC:
                        if (ad_models.get(i).adType() == AD_TYPE_STATIC) {
                            AdModel ad_model = ad_models.get(i);

                            if (isAdModelValid(ad_model)) {
                                ad_models.remove(i);
                                return ad_model;
                            }
                            else {
                                ad_models.remove(i--);
                            }
                        }
                        break;

                    case AD_TYPE_VIDEO:
                    case AD_TYPE_VIDEO_INTERSTITIAL:
                        if (ad_models.get(i).adType() == AD_TYPE_VIDEO || ad_models.get(i).adType() == AD_TYPE_VIDEO_INTERSTITIAL) {
                            AdModel ad_model = ad_models.get(i);

                            if (isAdModelValid(ad_model)) {
                                ad_models.remove(i);
                                return ad_model;
                            }
                            else {
                                ad_models.remove(i--);
                            }
                        }
                        break;

                    case AD_TYPE_PANEL:
                        if (ad_models.get(i).adType() == AD_TYPE_PANEL) {
                            AdModel ad_model = ad_models.get(i);

                            if (isAdModelValid(ad_model)) {
                                ad_models.remove(i);
                                return ad_model;
                            }
                            else {
                                ad_models.remove(i--);
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            Logger.d("TutoAds", "Error while getting ad model: " + e.getMessage());
        }

        return null;
    }

    public static int getLoadFailedTimeout() {
        return cache_failed_timeout;
    }

    public static boolean canAutoCacheStatic() {
        return auto_cache_static;
    }

    public static boolean canAutoCacheVideo() {
        return auto_cache_video;
    }

    public static boolean canAutoCachePanel() {
        return auto_cache_panel;
    }


    /**
     * Method is used to update Run Thread. with every update its trying to load new ads based on timeout
     */
    static final Runnable update = new Runnable() {

        @Override
        public void run() {

            handleCache(context);

            if (is_caching_allowed) {

                // This counts one-second ticks only while caching is allowed. init starts it at
                // cache_idle_timeout, so the first allowed tick already exceeds it and loads at
                // once. After the reset to 0, the next round needs timeout + 1 ticks, e.g. 21 s
                // with the default 20.
                cache_idle_timer++;

                if (cache_idle_timer > cache_idle_timeout) { //load new ads

                    // loadAd only starts a load for a type with free cache space and no load in
                    // progress. VIDEO_INTERSTITIAL is never auto-loaded, but it shares the video
                    // count.
                    if (auto_cache_static) loadAd(context, AD_TYPE_STATIC);
                    if (auto_cache_video) loadAd(context, AD_TYPE_VIDEO);
                    if (auto_cache_panel) loadAd(context, AD_TYPE_PANEL);

                    cache_idle_timer = 0;
                }
            }

            // The runnable reschedules itself, so the loop keeps running on the handler's thread;
            // nothing in this class stops it.
            handler.postDelayed(update, 1000);
        }
    };

    /**
     * Method to control if SDK should stop loading ads at the moment or not.
     * Ad loading is based on foreground activity only.
     *
     * @param _context
     */
    public static void handleCache(final Context _context) {

        cache_handle_timer++;

        // For the first cache_handle_timeout ticks (5 by default), caching stays off as init left
        // it. After that the foreground check repeats every tick, so going to the background stops
        // new automatic loads within about a second.
        if(cache_handle_timer >= cache_handle_timeout) {
            if (Data.inForeground(_context))
                is_caching_allowed = true;
            else
                is_caching_allowed = false;
        }
    }

    /**
     * Sets number of max cached Static insterstitials
     *
     * @param _limit
     */
    public static void setCacheStaticLimit(int _limit) {
        cache_static_limit = _limit;
    }

    /**
     * Sets number of max cached videos
     *
     * @param _limit
     */
    public static void setCacheVideoLimit(int _limit) {
        cache_video_limit = _limit;
    }

    /**
     * Sets number of max cached panels
     *
     * @param _limit
     */
    public static void setCachePanelLimit(int _limit) {
        cache_panel_limit = _limit;
    }

    /**
     * Sets speed limit for loading size appropriate models
     *
     * @param _limit (Kb/s)
     */
    public static void setConnectionSpeedLimit(int _limit) {
        connection_speed_limit = _limit;
    }

    /**
     * Sets connection timeout value.
     *
     * @param _limit (Seconds)
     */
    public static void setConnectionTimeout(int _limit) {
        // Stored in milliseconds, e.g. 30 becomes 30000.
        connection_timeout = _limit * 1000;
    }

    /**
     * Sets URL for test file. Test file will be donwloaded which is used to measure connection quality.
     *
     * @param _url
     */
    public static void setSpeedTestPacketUrl(String _url) {
        speed_test_url = _url;
    }

    /**
     * Sets size of the test file.
     *
     * @param _size (bytes)
     */
    public static void setSpeedTestPacketSize(int _size) {
        speed_test_package_size = _size;
    }

    /**
     * Sets the URL, to which VAST request will go from SDK.
     *
     * @param _url
     */
    public static void setVastUrl(String _url) {
        vast_load_url = _url;
    }

    /**
     * Sets the idle timeout, that is SDK will check for new VAST at an interval of idle timeout
     *
     * @param _limit (Seconds)
     */
    public static void setCacheIdleTimeout(int _limit) {
        // The actual interval between automatic rounds is one tick more than this value, because
        // update loads only when the timer exceeds it.
        cache_idle_timeout = _limit;
    }

    /**
     * Sets failed timeout.
     * In case on failed load SDK will wait failed timeout until next try
     *
     * @param _limit (Seconds)
     */
    public static void setCacheFailedTimeout(int _limit) {
        cache_failed_timeout = _limit;
    }

    /**
     * Sets the number of update ticks after which SDK starts checking whether it may load new VAST.
     *
     * @param _limit (Seconds)
     */
    public static void setCacheHandleTimeout(int _limit) {
        // Counted in ticks of the one-second update loop.
        cache_handle_timeout = _limit;
    }

    /**
     * Sets the flag wether SDK shuld automatically load new static interstitial once there's space in cache.
     * By default it's off. When you set it to true you should prepare to show an ad at any moment of time.
     * Very important, when you shut it off SDK will only load new ads once you request ads manually through loadAd method.
     *
     * @param _state
     */
    public static void setAutoCacheStaticState(boolean _state) {
        auto_cache_static = _state;
    }

    /**
     * Sets the flag wether SDK shuld automatically load new video once there's space in cache.
     * By default it's off. When you set it to true you should prepare to show an ad at any moment of time.
     * Very important, when you shut it off SDK will only load new ads once you request ads manually through loadAd method.
     *
     * @param _state
     */
    public static void setAutoCacheVideoState(boolean _state) {
        auto_cache_video = _state;
    }

    /**
     * Sets the flag wether SDK shuld automatically load new in-game panel as soon as there's space in cache.
     * By default it's off. When you set it to true you should prepare to show an ad at any moment of time.
     * Very important, when you shut it off SDK will only load new ads once you request ads manually through loadAd method.
     *
     * @param _state
     */
    public static void setAutoCachePanelState(boolean _state) {
        auto_cache_panel = _state;
    }
}
