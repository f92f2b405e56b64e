/*
 * Connects a Unity game to the ad SDK through static methods only. Calls from the game either
 * change SDK settings by forwarding them to AdLoader, TutoAds, Capping, Logger, Data and
 * InstallTracker, or start loading and showing ads. The game first registers a receiving
 * GameObject name and one method name per event. Afterwards the on* methods send each ad event
 * back through UnityPlayer.UnitySendMessage. All of this is process-wide state held in static
 * fields, so the order of registration calls decides where events go. Panel show and hide are
 * moved onto the Android UI thread; every other call runs on the caller's thread.
 */
package com.seltevel.unity;

import android.app.Activity;
import android.content.Context;

import com.seltevel.ads.TutoAds;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.capping.Capping;
import com.seltevel.events.InstallTracker;
import com.seltevel.utils.Data;
import com.seltevel.utils.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Every member except the constructor is static, so the event targets and the stored context act
 * as globals shared by all callers, not per-instance state.
 */
public final class UnityBridge {

    /**
     * Set only by the constructor and read only by getContext; it stays null until an instance is
     * created, and each new instance replaces it.
     */
    private static Context application_context;
    /**
     * One receiver name shared by all four ad groups and the app id request. Each set*Events or
     * setProductionAppIdRequest call overwrites it. For example, setStaticEvents("A", ...)
     * followed by setPanelEvents("B", ...) sends the static loaded event to "B", using the method
     * name given in the first call.
     */
    private static String event_object_name;

    /**
     * Null until setProductionAppIdRequest runs; while null, requestProductionAppId sends nothing.
     */
    private static String method_name_production_app_id_request;

    /**
     * Static-ad callback names, null until setStaticEvents. A null name silences only its own
     * event; the other events in the group still fire.
     */
    private static String method_name_static_loaded;
    private static String method_name_static_opened;
    private static String method_name_static_clicked;
    private static String method_name_static_closed;
    private static String method_name_static_no_fill;
    private static String method_name_static_error;

    /**
     * Video-interstitial callback names; unlike the static group, these include a completed event,
     * and they are filled only by setVideoInterstitialEvents.
     */
    private static String method_name_video_interstitial_loaded;
    private static String method_name_video_interstitial_opened;
    private static String method_name_video_interstitial_closed;
    private static String method_name_video_interstitial_completed;
    private static String method_name_video_interstitial_clicked;
    private static String method_name_video_interstitial_no_fill;
    private static String method_name_video_interstitial_error;

    /**
     * Rewarded-video callback names, with the same seven events as the video-interstitial group,
     * filled only by setVideoEvents.
     */
    private static String method_name_video_loaded;
    private static String method_name_video_opened;
    private static String method_name_video_closed;
    private static String method_name_video_completed;
    private static String method_name_video_clicked;
    private static String method_name_video_no_fill;
    private static String method_name_video_error;

    /**
     * Panel callback names; this group has show and click events but no opened, closed or
     * completed ones.
     */
    private static String method_name_panel_loaded;
    private static String method_name_panel_show;
    private static String method_name_panel_click;
    private static String method_name_panel_no_fill;
    private static String method_name_panel_error;

    /**
     * Stores the context in the static field, so the newest instance's context is what getContext
     * returns for everyone.
     */
    public UnityBridge(Context _context) {
        application_context = _context;
    }

    /**
     * Builds a new object on every call rather than reusing one; the only lasting effect is
     * replacing the stored context.
     */
    public static UnityBridge getInstance(Context _context) {
        return new UnityBridge(_context);
    }

    // General Methods

    public static void init(Context _context) {
        // Passes straight through; this class keeps no flag recording that init ran, so nothing
        // here stops load or show calls before it.
        TutoAds.init(_context);
    }

    public static void setDebugMode(boolean _status) {
        // Writes a public static field on Logger directly, so the setting applies to every user of
        // Logger in the process, not only to print below.
        Logger.print_debug_logs = _status;
    }

    // Cache Methods

    public static void setCacheIdleTimeout(int _limit) {
        // The cache and connection setters from here down pass their values through with no range
        // checks, unlike the capping limits further on, which are clamped.
        AdLoader.setCacheIdleTimeout(_limit);
    }

    public static void setCacheFailedTimeout(int _limit) {
        AdLoader.setCacheFailedTimeout(_limit);
    }

    public static void setCacheHandleTimeout(int _limit) { AdLoader.setCacheHandleTimeout(_limit);}

    public static void setConnectionSpeedLimit(int _limit) {
        AdLoader.setConnectionSpeedLimit(_limit);
    }

    public static void setConnectionTimeout(int _limit) {
        AdLoader.setConnectionTimeout(_limit);
    }

    /**
     * The URL reaches AdLoader exactly as given, including null.
     */
    public static void setSpeedTestPacketUrl(String _url) {
        AdLoader.setSpeedTestPacketUrl(_url);
    }

    public static void setSpeedTestPacketSize(int _size) {
        AdLoader.setSpeedTestPacketSize(_size);
    }

    public static void setVastUrl(String _url) {
        AdLoader.setVastUrl(_url);
    }

    public static void setCacheStaticLimit(int _limit) {
        AdLoader.setCacheStaticLimit(_limit);
    }

    public static void setCacheVideoLimit(int _limit) {
        AdLoader.setCacheVideoLimit(_limit);
    }

    public static void setCachePanelLimit(int _limit) {
        AdLoader.setCachePanelLimit(_limit);
    }

    /**
     * The three auto-cache switches, one per ad kind, each go to a separate AdLoader setter, so
     * they can be toggled independently.
     */
    public static void setAutoCacheStaticState(boolean _state) {
        AdLoader.setAutoCacheStaticState(_state);
    }

    public static void setAutoCacheVideoState(boolean _state) {
        AdLoader.setAutoCacheVideoState(_state);
    }

    public static void setAutoCachePanelState(boolean _state) {
        AdLoader.setAutoCachePanelState(_state);
    }

    // Static Ad Methods

    public static void loadInterstitial(Context _context) {
        // Load and show are separate calls; this bridge keeps no record of whether a load
        // finished, so the game learns that only through the loaded, no-fill or error events.
        TutoAds.loadStatic(_context);
    }

    public static void showInterstitial(Context _context) {
        TutoAds.showStatic(_context);
    }

    // Video Interstitial Ad Methods

    public static void loadInterstitialVideo(Context _context) {
        TutoAds.loadVideoInterstitial(_context);
    }

    public static void showInterstitialVideo(Context _context) {
        TutoAds.showVideoInterstitial(_context);
    }

    /**
     * The duration is forwarded unchanged, with no lower bound applied here.
     */
    public static void interstitialVideoDuration(int _duration) {
        TutoAds.setInterstitialVideoDuration(_duration);
    }

    // Rewarded Video Ad Methods

    public static void loadRewardedVideo(Context _context) {
        // Rewarded video uses TutoAds' plain video calls, while the interstitial variant above has
        // its own load and show methods.
        TutoAds.loadVideo(_context);
    }

    public static void showRewardedVideo(Context _context) {
        TutoAds.showVideo(_context);
    }

    public static void setCloseableVideo(boolean _state) {
        TutoAds.setCloseableVideo(_state);
    }

    // Panel Ad Methods

    public static void loadPanel(Activity _activity, Context _context) {
        // Unlike show and hide, loading is not moved to the UI thread; it runs on whatever thread
        // the game calls from.
        TutoAds.loadPanel(_activity, _context);
    }

    public static void showPanel(final Activity _activity, final Context _context, final boolean _animated) {
        // Posts the work to the UI thread of UnityPlayer.currentActivity, not of the _activity
        // argument, and returns before the panel is shown. currentActivity must be non-null when
        // this runs. The arguments are final because the anonymous Runnable captures them.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TutoAds.showPanel(_activity, _context, _animated);
            }
        });
    }

    public static void hidePanel(final Activity _activity, final Context _context, final boolean _animated) {
        // Uses the same UI-thread queue as showPanel. Because runOnUiThread posts in call order
        // when the caller is off the UI thread, a show followed by a hide runs in that same order.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TutoAds.hidePanel(_activity, _context, _animated);
            }
        });
    }

    // Capping Methods

    public static void setCampaignCappingState(boolean _state) {
        // The capping switches write public static fields on Capping directly, with no checks, so
        // whichever code reads Capping next sees the new value.
        Capping.campaign_capping_enabled = _state;
    }

    public static void setCreativeCappingState(boolean _state) {
        Capping.creative_capping_enabled = _state;
    }

    public static void setGameCappingState(boolean _state) {
        Capping.game_capping_enabled = _state;
    }

    public static void setCampaignInRowCappingState(boolean _state) {
        Capping.campaigns_in_a_row_capping_enabled = _state;
    }

    public static void setCreativeInRowCappingState(boolean _state) {
        Capping.creative_in_a_row_capping_enabled = _state;
    }

    public static void setGameInRowCappingState(boolean _state) {
        Capping.game_in_a_row_capping_enabled = _state;
    }

    public static void setCampaignMaxLoadsCappingState(boolean _state) {
        Capping.max_campaigns_per_session_capping_enabled = _state;
    }

    public static void setCreativeMaxLoadsCappingState(boolean _state) {
        Capping.max_creative_per_session_capping_enabled = _state;
    }

    public static void setGameMaxLoadsCappingState(boolean _state) {
        Capping.max_game_per_session_capping_enabled = _state;
    }

    public static void setCampaignsCappedByAdType(boolean _state) {
        Capping.campaigns_capped_by_ad_type = _state;
    }

    public static void setCreativeCappedByAdType(boolean _state) {
        Capping.creatives_capped_by_ad_type = _state;
    }

    public static void setGamesCappedByAdType(boolean _state) {
        Capping.games_capped_by_ad_type = _state;
    }

    // Limits below 1 are raised to 1

    public static void setCampaignsInRowLimit(int _limit) {
        // The test uses <= 1, so 1 itself takes the early path with the same result. For example,
        // 0 or -5 store 1, while 3 stores 3.
        if (_limit <= 1) {
            Capping.campaign_in_a_row = 1;
            return;
        }
        Capping.campaign_in_a_row = _limit;
    }

    public static void setCreativeInRowLimit(int _limit) {
        // Same clamp applied to Capping.creative_in_a_row: -2 becomes 1 and 4 stays 4.
        if (_limit <= 1) {
            Capping.creative_in_a_row = 1;
            return;
        }
        Capping.creative_in_a_row = _limit;
    }

    public static void setGameInRowLimit(int _limit) {
        // Same clamp applied to Capping.games_in_a_row.
        if (_limit <= 1) {
            Capping.games_in_a_row = 1;
            return;
        }
        Capping.games_in_a_row = _limit;
    }

    public static void setCappingPerCampaign(int _limit) {
        // The per-session load caps use the same floor of 1 as the in-a-row limits: 0 stores 1 and
        // 10 stores 10.
        if (_limit <= 1) {
            Capping.max_campaign_loads = 1;
            return;
        }
        Capping.max_campaign_loads = _limit;
    }

    public static void setCappingPerCreative(int _limit) {
        // Same clamp applied to Capping.max_creative_loads.
        if (_limit <= 1) {
            Capping.max_creative_loads = 1;
            return;
        }
        Capping.max_creative_loads = _limit;
    }

    public static void setCappingPerGame(int _limit) {
        // Same clamp applied to Capping.max_game_loads.
        if (_limit <= 1) {
            Capping.max_game_loads = 1;
            return;
        }
        Capping.max_game_loads = _limit;
    }

    // Other Methods

    public static void print(String _tag, String _message) {
        // Lets game code write through the SDK's Logger, so its messages sit alongside the SDK's
        // own debug output.
        Logger.d(_tag, _message);
    }

    public static void setProductionAppId(String _production_app_id) {
        // Passed straight to Data with no null or format check here.
        Data.setProductionID(_production_app_id);
    }

    public static void setInstallTrackingUrl(String _url) {
        // Passed straight to InstallTracker unchanged.
        InstallTracker.setTrackingUrl(_url);
    }

    // Event Registration Methods

    public static void setStaticEvents(String _object, String _staticLoadedMethodName, String _staticOpenedMethodName, String _staticClickedMethodName, String _staticClosedMethodName, String _staticNoFillMethodName, String _staticErrorMethodName) {
        // Replaces the shared receiver name and all six static-ad names in one call. Passing null
        // for a name leaves that event silent.
        event_object_name = _object;
        method_name_static_loaded = _staticLoadedMethodName;
        method_name_static_opened = _staticOpenedMethodName;
        method_name_static_clicked = _staticClickedMethodName;
        method_name_static_closed = _staticClosedMethodName;
        method_name_static_no_fill = _staticNoFillMethodName;
        method_name_static_error = _staticErrorMethodName;
    }

    /**
     * Overwrites event_object_name too, so calling this after setStaticEvents moves static events
     * to the new object.
     */
    public static void setVideoInterstitialEvents(String _object, String _videoInterstitialLoadedMethodName, String _videoInterstitialOpenedMethodName, String _videoInterstitialClosedMethodName, String _videoInterstitialCompletedMethodName, String _videoInterstitialClickedMethodName, String _videoInterstitialNoFillMethodName, String _videoInterstitialErrorMethodName) {
        event_object_name = _object;
        method_name_video_interstitial_loaded = _videoInterstitialLoadedMethodName;
        method_name_video_interstitial_opened = _videoInterstitialOpenedMethodName;
        method_name_video_interstitial_closed = _videoInterstitialClosedMethodName;
        method_name_video_interstitial_completed = _videoInterstitialCompletedMethodName;
        method_name_video_interstitial_clicked = _videoInterstitialClickedMethodName;
        method_name_video_interstitial_no_fill = _videoInterstitialNoFillMethodName;
        method_name_video_interstitial_error = _videoInterstitialErrorMethodName;
    }

    /**
     * Same pattern for rewarded video: seven names plus the shared receiver.
     */
    public static void setVideoEvents(String _object, String _videoLoadedMethodName, String _videoOpenedMethodName, String _videoClosedMethodName, String _videoCompletedMethodName, String _videoClickedMethodName, String _videoNoFillMethodName, String _videoErrorMethodName) {
        event_object_name = _object;
        method_name_video_loaded = _videoLoadedMethodName;
        method_name_video_opened = _videoOpenedMethodName;
        method_name_video_closed = _videoClosedMethodName;
        method_name_video_completed = _videoCompletedMethodName;
        method_name_video_clicked = _videoClickedMethodName;
        method_name_video_no_fill = _videoNoFillMethodName;
        method_name_video_error = _videoErrorMethodName;
    }

    /**
     * Five panel names; this also resets the shared receiver used by every other group.
     */
    public static void setPanelEvents(String _object, String _panelLoaded, String _panelShow, String _panelClick, String _panelNoFill, String _panelError) {
        event_object_name = _object;
        method_name_panel_loaded = _panelLoaded;
        method_name_panel_show = _panelShow;
        method_name_panel_click = _panelClick;
        method_name_panel_no_fill = _panelNoFill;
        method_name_panel_error = _panelError;
    }

    /**
     * Also rewrites the shared receiver, so calling this last redirects every ad event to _object.
     */
    public static void setProductionAppIdRequest(String _object, String _production_app_id_request) {
        event_object_name = _object;
        method_name_production_app_id_request = _production_app_id_request;
    }

    // Event Methods

    public static void onStaticLoaded() {
        // Every event method checks both the receiver and its own method name, so events fired
        // before registration are dropped rather than sent. Loaded carries no detail, so the
        // message argument is empty.
        if (event_object_name != null && method_name_static_loaded != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_static_loaded, "");
        }
    }

    public static void onStaticOpened() {
        if (event_object_name != null && method_name_static_opened != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_static_opened, "");
        }
    }

    public static void onStaticClicked() {
        if (event_object_name != null && method_name_static_clicked != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_static_clicked, "");
        }
    }

    public static void onStaticClosed() {
        if (event_object_name != null && method_name_static_closed != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_static_closed, "");
        }
    }

    public static void onStaticNoFill() {
        if (event_object_name != null && method_name_static_no_fill != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_static_no_fill, "");
        }
    }

    public static void onStaticError(String _error) {
        if (event_object_name != null && method_name_static_error != null) {
            // Error events pass _error through unchanged as the message argument; the other static
            // events send no data.
            UnityPlayer.UnitySendMessage(event_object_name, method_name_static_error, _error);
        }
    }

    /**
     * The video-interstitial events follow the same null-guard pattern, each reading only its own
     * name field and the shared receiver.
     */
    public static void onVideoInterstitialLoaded() {
        if (event_object_name != null && method_name_video_interstitial_loaded != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_interstitial_loaded, "");
        }
    }

    public static void onVideoInterstitialOpened() {
        if (event_object_name != null && method_name_video_interstitial_opened != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_interstitial_opened, "");
        }
    }

    public static void onVideoInterstitialClosed() {
        if (event_object_name != null && method_name_video_interstitial_closed != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_interstitial_closed, "");
        }
    }

    public static void onVideoInterstitialCompleted() {
        if (event_object_name != null && method_name_video_interstitial_completed != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_interstitial_completed, "");
        }
    }

    public static void onVideoInterstitialClicked() {
        if (event_object_name != null && method_name_video_interstitial_clicked != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_interstitial_clicked, "");
        }
    }

    public static void onVideoInterstitialNoFill() {
        if (event_object_name != null && method_name_video_interstitial_no_fill != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_interstitial_no_fill, "");
        }
    }

    public static void onVideoInterstitialError(String _error) {
        // Forwards the error text as is, like onStaticError.
        if (event_object_name != null && method_name_video_interstitial_error != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_interstitial_error, _error);
        }
    }

    /**
     * The rewarded-video events mirror the interstitial ones but read separate name fields, so the
     * game can handle the two kinds differently.
     */
    public static void onVideoLoaded() {
        if (event_object_name != null && method_name_video_loaded != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_loaded, "");
        }
    }

    public static void onVideoOpened() {
        if (event_object_name != null && method_name_video_opened != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_opened, "");
        }
    }

    public static void onVideoClosed() {
        if (event_object_name != null && method_name_video_closed != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_closed, "");
        }
    }

    public static void onVideoCompleted() {
        if (event_object_name != null && method_name_video_completed != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_completed, "");
        }
    }

    public static void onVideoClicked() {
        if (event_object_name != null && method_name_video_clicked != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_clicked, "");
        }
    }

    public static void onVideoNoFill() {
        if (event_object_name != null && method_name_video_no_fill != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_no_fill, "");
        }
    }

    public static void onVideoError(String _error) {
        // Forwards the error text unchanged.
        if (event_object_name != null && method_name_video_error != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_video_error, _error);
        }
    }

    /**
     * The panel events use the same guard, each with its own name field.
     */
    public static void onPanelLoaded() {
        if (event_object_name != null && method_name_panel_loaded != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_loaded, "");
        }
    }

    public static void onPanelShow() {
        if (event_object_name != null && method_name_panel_show != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_show, "");
        }
    }

    public static void onPanelClick() {
        if (event_object_name != null && method_name_panel_click != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_click, "");
        }
    }

    public static void onPanelNoFill() {
        if (event_object_name != null && method_name_panel_no_fill != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_no_fill, "");
        }
    }

    public static void onPanelError(String _error) {
        // Forwards the error text unchanged.
        if (event_object_name != null && method_name_panel_error != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_panel_error, _error);
        }
    }

    public static void requestProductionAppId() {
        // Sends from Java to Unity like the event methods above; nothing here waits for or stores
        // an answer.
        if (event_object_name != null && method_name_production_app_id_request != null) {
            UnityPlayer.UnitySendMessage(event_object_name, method_name_production_app_id_request, "");
        }
    }

    public static Context getContext() {
        // Returns null if no UnityBridge was ever constructed; otherwise it returns the context of
        // the most recent instance.
        return application_context;
    }
}
