/*
 * Records each loaded campaign, creative and game id with its ad type in static lists for the
 * process, and turns them into query parameters that list the ids to cap. The add methods append
 * to the lists. When its category is enabled, each get method filters the loads by ad type if
 * asked, applies the in-a-row rule and the per-session maximum through getCappedIds, and joins the
 * result with getParameter. All public methods are synchronized on the class, so loads and lookups
 * from different threads see one list state, and the lists only grow during the process.
 */
package com.seltevel.ads.capping;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Keeps every loaded campaign, creative and game of this process and tells which of them are capped,
 * so that the next ad request asks for others. UnityBridge sets the switches and limits.
 */
public class Capping {

    /**
     * Each category is off by default, and its get method then returns an empty string, whatever
     * the other switches say.
     */
    public static boolean campaign_capping_enabled = false;
    public static boolean creative_capping_enabled = false;
    public static boolean game_capping_enabled = false;

    // Capped when the last N loads all carried the same id
    public static boolean campaigns_in_a_row_capping_enabled = false;
    public static boolean creative_in_a_row_capping_enabled = false;
    public static boolean game_in_a_row_capping_enabled = false;

    /**
     * With the default of 1, the in-a-row rule caps whatever id was loaded last.
     */
    public static int campaign_in_a_row = 1;
    public static int creative_in_a_row = 1;
    public static int games_in_a_row = 1;

    // Capped once loaded that many times in this process
    public static boolean max_campaigns_per_session_capping_enabled = false;
    public static boolean max_creative_per_session_capping_enabled = false;
    public static boolean max_game_per_session_capping_enabled = false;

    /**
     * With the default of 1, the per-session rule caps every id loaded at least once.
     */
    public static int max_campaign_loads = 1;
    public static int max_creative_loads = 1;
    public static int max_game_loads = 1;

    // Count only the loads of the requested ad type, else all loads
    public static boolean campaigns_capped_by_ad_type = false;
    public static boolean creatives_capped_by_ad_type = false;
    public static boolean games_capped_by_ad_type = false;

    /**
     * Kept in load order, which the in-a-row rule depends on.
     */
    private static final ArrayList<Load> campaign_loads = new ArrayList<>();
    private static final ArrayList<Load> creative_loads = new ArrayList<>();
    private static final ArrayList<Load> game_loads = new ArrayList<>();

    private static class Load {
        final String id;
        final int ad_type;

        Load(String _id, int _ad_type) {
            id = _id;
            ad_type = _ad_type;
        }
    }

    public static synchronized void addCampaign(int _id, int _ad_type) {
        campaign_loads.add(new Load(String.valueOf(_id), _ad_type));
    }

    public static synchronized void addCreative(int _id, int _ad_type) {
        creative_loads.add(new Load(String.valueOf(_id), _ad_type));
    }

    /**
     * An ad without a bundle id names no game, so nothing is kept for it.
     */
    public static synchronized void addGame(String _bundle_id, int _ad_type) {
        if (_bundle_id != null) {
            try {
                // Bundle ids are stored URL-encoded, so they can go into the query as they are;
                // campaign and creative ids are decimal ints and need no encoding.
                game_loads.add(new Load(URLEncoder.encode(_bundle_id, "UTF-8"), _ad_type));
            } catch (Exception e) {
                // UTF-8 is always there
            }
        }
    }

    public static synchronized String getCampaignList(int _ad_type) {
        if (!campaign_capping_enabled) {
            return "";
        }
        return getParameter("&capped_campaign_ids=", getCappedIds(campaign_loads, _ad_type, campaigns_capped_by_ad_type,
                campaigns_in_a_row_capping_enabled, campaign_in_a_row,
                max_campaigns_per_session_capping_enabled, max_campaign_loads));
    }

    public static synchronized String getCreativeList(int _ad_type) {
        if (!creative_capping_enabled) {
            return "";
        }
        return getParameter("&capped_creative_ids=", getCappedIds(creative_loads, _ad_type, creatives_capped_by_ad_type,
                creative_in_a_row_capping_enabled, creative_in_a_row,
                max_creative_per_session_capping_enabled, max_creative_loads));
    }

    public static synchronized String getGameList(int _ad_type) {
        if (!game_capping_enabled) {
            return "";
        }
        return getParameter("&capped_bundle_ids=", getCappedIds(game_loads, _ad_type, games_capped_by_ad_type,
                game_in_a_row_capping_enabled, games_in_a_row,
                max_game_per_session_capping_enabled, max_game_loads));
    }

    private static LinkedHashSet<String> getCappedIds(ArrayList<Load> _loads, int _ad_type, boolean _by_ad_type,
                                                      boolean _in_a_row_enabled, int _in_a_row,
                                                      boolean _max_loads_enabled, int _max_loads) {
        ArrayList<String> ids = new ArrayList<>();
        for (Load load : _loads) {
            // With _by_ad_type off, loads of every ad type count together.
            if (!_by_ad_type || load.ad_type == _ad_type) {
                ids.add(load.id);
            }
        }

        LinkedHashSet<String> capped_ids = new LinkedHashSet<>();

        // Example: with _in_a_row 3 and ids [5, 7, 7, 7], the last three are all 7, so 7 is
        // capped; with [7, 5, 7], nothing is capped. Fewer ids than _in_a_row cap nothing.
        if (_in_a_row_enabled && ids.size() >= _in_a_row) {
            List<String> last_ids = ids.subList(ids.size() - _in_a_row, ids.size());
            // The window holds a single id exactly when its first id occurs _in_a_row times in it.
            if (Collections.frequency(last_ids, last_ids.get(0)) == _in_a_row) {
                capped_ids.add(last_ids.get(0));
            }
        }

        if (_max_loads_enabled) {
            for (String id : ids) {
                // Example: with _max_loads 2 and ids [5, 7, 5], id 5 occurs twice and is capped,
                // and 7 is not. The set keeps each id once, in first-seen order.
                if (Collections.frequency(ids, id) >= _max_loads) {
                    capped_ids.add(id);
                }
            }
        }

        return capped_ids;
    }

    private static String getParameter(String _name, LinkedHashSet<String> _ids) {
        if (_ids.isEmpty()) {
            return "";
        }
        // Example: ids {5, 7} with "&capped_campaign_ids=" give "&capped_campaign_ids=5;7"; an
        // empty set gives an empty string, never a bare name.
        return _name + String.join(";", _ids);
    }
}
