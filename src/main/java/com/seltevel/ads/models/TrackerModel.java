/*
 * Keeps an ordered list of tracking events, each pairing an event name with a link, and looks
 * links up by name. Init must run first, because it sets the list that the add methods append to
 * and the lookups scan; calling them before Init throws a NullPointerException. The constants are
 * the names used as keys, and AdModel reads the CUSTOM_LINK_* ones through getEventLinks.
 */
package com.seltevel.ads.models;

import com.seltevel.ads.models.vast.TrackingEvent;
import com.seltevel.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class TrackerModel implements Serializable {

    public static final String BASE_AD_IMPRESSION = "base_ad_impression";
    public static final String BASE_AD_CLICK = "base_ad_click";
    public static final String BASE_AD_ERROR = "base_ad_error";

    public static final String CUSTOM_LINK_IMPRESSION = "custom_link_impression";
    public static final String CUSTOM_LINK_CLICK = "custom_link_click";
    public static final String CUSTOM_LINK_GENERIC = "custom_link_generic";

    public static final String CUSTOM_LINK_IMPRESSION_INTERSTITIAL_VIDEO = "custom_link_impression_interstitial_video";
    public static final String CUSTOM_LINK_CLICK_INTERSTITIAL_VIDEO = "custom_link_click_interstitial_video";
    public static final String CUSTOM_LINK_INTERSTITIAL_VIDEO = "custom_link_interstitial_video";

    /**
     * The key string differs from the constant's name; events must carry this exact value to be
     * found under it.
     */
    public static final String CUSTOM_LINK_IMPRESSION_VIDEO = "custom_link_open_video";
    public static final String CUSTOM_LINK_CLICK_VIDEO = "custom_link_click_video";
    public static final String CUSTOM_LINK_VIDEO = "custom_link_video";

    public static final String AD_LOAD = "ad_loaded";
    public static final String AD_CLOSE = "close";
    public static final String AD_INSTALL = "ad_install";
    public static final String AD_OPEN = "open";

    public static final String AD_VIDEO_START = "start";
    public static final String AD_VIDEO_FIRST_QUARTILE = "firstQuartile";
    public static final String AD_VIDEO_MIDPOINT = "midpoint";
    public static final String AD_VIDEO_THIRD_QUARTILE = "thirdQuartile";
    public static final String AD_VIDEO_COMPLETED = "complete";

    public static final String AD_VIDEO_MUTE = "mute";
    public static final String AD_VIDEO_FULLSCREEN = "fullscreen";
    public static final String AD_VIDEO_PAUSE = "pause";

    /**
     * Events in insertion order; the add methods append, so lookups see the events given to Init
     * before any added later.
     */
    private ArrayList<TrackingEvent> tracking_events;

    /**
     * A null argument becomes an empty list, so later calls never see null. A non-null list is
     * stored as is, so events added here also appear in the caller's list.
     */
    public void Init(ArrayList<TrackingEvent> _tracking_events) {
        tracking_events = _tracking_events;
        if (_tracking_events == null) {
            tracking_events = new ArrayList<>();
        }
    }

    /**
     * Appends one event under BASE_AD_IMPRESSION; calling it twice with the same url keeps both
     * entries, and the click and error adders behave the same way.
     */
    public void addImpressionEvent(String _url) {
        TrackingEvent event = new TrackingEvent();
        event.setTrackingLink(_url);
        event.setEvent(BASE_AD_IMPRESSION);
        tracking_events.add(event);
    }

    public void addClickEvent(String _url) {
        TrackingEvent event = new TrackingEvent();
        event.setTrackingLink(_url);
        event.setEvent(BASE_AD_CLICK);
        tracking_events.add(event);
    }

    public void addErrorEvent(String _url) {
        TrackingEvent event = new TrackingEvent();
        event.setTrackingLink(_url);
        event.setEvent(BASE_AD_ERROR);
        tracking_events.add(event);
    }

    public void printAll() {
        for (int i = 0; i < tracking_events.size(); i++) {
            Logger.d("TutoAds", "Event: " + tracking_events.get(i).getEvent() + " Link: " + tracking_events.get(i).getTrackingLink());
        }
    }

    /**
     * Returns the first link whose event name matches exactly, or an empty string when none does,
     * so a missing event looks the same as one with an empty link.
     */
    public String getEventLink(String _event) {
        for (int i = 0; i < tracking_events.size(); i++) {
            if (tracking_events.get(i).getEvent().equals(_event)) {
                return tracking_events.get(i).getTrackingLink();
            }
        }
        return "";
    }

    /**
     * Returns every matching link in list order, duplicates included, and an empty list when there
     * is no match.
     */
    public ArrayList<String> getEventLinks(String _event) {
        ArrayList<String> event_links = new ArrayList<>();
        for (int i = 0; i < tracking_events.size(); i++) {
            if (tracking_events.get(i).getEvent().equals(_event)) {
                event_links.add(tracking_events.get(i).getTrackingLink());
            }
        }
        return event_links;
    }

}
