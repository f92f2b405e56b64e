/*
 * Builds a ready-to-show ad from a parsed VAST model. The constructor copies the click-through
 * links and the tracker out of the model and picks an image, plus a video for the two video ad
 * types. It downloads each pick into the app's external cache and expands placeholders in the
 * custom tracking links. Media choice runs in two stages: it first filters by kind and by a size
 * label matching the speed, falling back to the other label, then chooses by aspect ratio. The
 * cached paths, video dimensions and processed links are then exposed through getters.
 */
package com.seltevel.ads.models;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;

import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.vast.MediaFile;
import com.seltevel.ads.models.vast.VASTModel;
import com.seltevel.unity.UnityBridge;
import com.seltevel.utils.Data;
import com.seltevel.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class AdModel implements Serializable {

    /**
     * Alphabet for randomString: 62 characters, digits first, then upper case, then lower case.
     */
    private static final String CHAR_SEQUENCE = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    private VASTModel VAST_Model;
    private TrackerModel tracker;
    private MediaFile media_file_video;
    private MediaFile media_file_image;
    /**
     * Absolute paths of the cached files, or null when nothing was picked or the download failed;
     * the video path is also null for ad types without video.
     */
    private String file_dir_video;
    private String file_dir_image;
    private String file_dir_playable;
    /**
     * The speed label passed in, matched against each media's size label "small" or "large"; any
     * other value is treated like "small".
     */
    private String connection_speed;
    private int ad_type;

    /**
     * Copied from the chosen video media; they stay 0 when the ad type carries no video or no
     * video matched.
     */
    private int video_width;
    private int video_height;
    private int video_duration;

    /**
     * Read once from the VAST model in the constructor; the getters return these stored values.
     */
    private String click_through;
    private String click_through_video;
    private String click_through_video_interstitial;
    private String click_through_alternative;
    private String click_through_alternative_video;
    private String click_through_alternative_video_interstitial;

    //Custom events
    protected ArrayList<String> custom_events_impression;
    /**
     * Each list holds the tracker's links for one custom event key after placeholder expansion,
     * and is empty rather than null when the key has no links.
     */
    protected ArrayList<String> custom_events_click;

    protected ArrayList<String> custom_events_impression_interstitial_video;
    protected ArrayList<String> custom_events_click_interstitial_video;

    protected ArrayList<String> custom_events_impression_video;
    protected ArrayList<String> custom_events_click_video;

    /**
     * The custom tracking links are built after VAST_Model is assigned because
     * addParamsToCustomTrackingLinks reads its titles and ids. Rewarded videos and video
     * interstitials also pick and cache a video; other types leave the video fields null or zero.
     * If no video media matches, the video fields stay null or zero too, and AdLoader rejects the
     * ad for its missing video.
     */
    public AdModel(Context _context, int _ad_type, VASTModel _vast_model, String _connection_speed) {
        VAST_Model = _vast_model;
        ad_type = _ad_type;
        connection_speed = _connection_speed;

        click_through = VAST_Model.getClickThroughLink();
        click_through_video = VAST_Model.getClickThroughVideoLink();
        click_through_video_interstitial = VAST_Model.getClickThroughVideoInterstitialLink();
        click_through_alternative = VAST_Model.getClickThroughAlternativeLink();
        click_through_alternative_video = VAST_Model.getClickThroughAlternativeVideoLink();
        click_through_alternative_video_interstitial = VAST_Model.getClickThroughAlternativeVideoInterstitialLink();

        // The tracker comes from the model rather than being built here, and its event list must
        // already be set: getEventLinks below scans that list and throws a NullPointerException on
        // null.
        tracker = VAST_Model.getEventTracker();

        //Images
        media_file_image = getImageMedia(VAST_Model.getMediaFiles(), _context.getResources().getDisplayMetrics(), _connection_speed);
        // The image is picked and cached for every ad type; a failed download leaves
        // file_dir_image null without stopping construction.
        file_dir_image = cacheFile(_context, media_file_image, "StaticAssets");

        //Tracking events
        custom_events_impression = addParamsToCustomTrackingLinks(tracker.getEventLinks(TrackerModel.CUSTOM_LINK_IMPRESSION));
        custom_events_click = addParamsToCustomTrackingLinks(tracker.getEventLinks(TrackerModel.CUSTOM_LINK_CLICK));

        custom_events_impression_interstitial_video = addParamsToCustomTrackingLinks(tracker.getEventLinks(TrackerModel.CUSTOM_LINK_IMPRESSION_INTERSTITIAL_VIDEO));
        custom_events_click_interstitial_video = addParamsToCustomTrackingLinks(tracker.getEventLinks(TrackerModel.CUSTOM_LINK_CLICK_INTERSTITIAL_VIDEO));

        custom_events_impression_video = addParamsToCustomTrackingLinks(tracker.getEventLinks(TrackerModel.CUSTOM_LINK_IMPRESSION_VIDEO));
        custom_events_click_video = addParamsToCustomTrackingLinks(tracker.getEventLinks(TrackerModel.CUSTOM_LINK_CLICK_VIDEO));

        //Videos (rewarded videos and video interstitials carry video media)
        if (ad_type == AdLoader.AD_TYPE_VIDEO || ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL) {
            // Uses the same speed fallback and ratio rule as for images, but only over entries
            // whose isVideo holds.
            media_file_video = getVideoMedia(VAST_Model.getMediaFiles(), _context.getResources().getDisplayMetrics(), _connection_speed);
            if (media_file_video != null) {
                video_height = media_file_video.getHeight();
                video_width = media_file_video.getWidth();
                video_duration = media_file_video.getDuration();
            }
            // Runs even when no video matched; cacheFile then returns null at once without
            // touching the network.
            file_dir_video = cacheFile(_context, media_file_video, "VideoAssets");
        }
    }

    /**
     * Prefers media sized for the given speed and falls back to the other size label when none
     * exist. For example, speed "large" with only "small" images yields a small one, and an
     * unknown speed such as "medium" tries "small" first. Returns null if neither label has an
     * image.
     */
    public MediaFile getImageMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed) {
        ArrayList<MediaFile> media_list = new ArrayList<>();
        // Switching on a null string throws a NullPointerException, so callers must always pass a
        // label.
        switch (_speed) {
            case "small":
                media_list = getImageMediaList(_media_list, "small");
                if (media_list.size() == 0) {
                    media_list = getImageMediaList(_media_list, "large");
                }
                break;
            case "large":
                media_list = getImageMediaList(_media_list, "large");
                if (media_list.size() == 0) {
                    media_list = getImageMediaList(_media_list, "small");
                }
                break;
            default:
                media_list = getImageMediaList(_media_list, "small");
                if (media_list.size() == 0) {
                    media_list = getImageMediaList(_media_list, "large");
                }
                break;
        }

        return selectMediaFile(media_list, _metrics);
    }

    /**
     * The same two-step choice as getImageMedia, restricted to video entries.
     */
    public MediaFile getVideoMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed) {
        ArrayList<MediaFile> media_list = new ArrayList<>();
        switch (_speed) {
            case "small":
                media_list = getVideoMediaList(_media_list, "small");
                if (media_list.size() == 0) {
                    media_list = getVideoMediaList(_media_list, "large");
                }
                break;
            case "large":
                media_list = getVideoMediaList(_media_list, "large");
                if (media_list.size() == 0) {
                    media_list = getVideoMediaList(_media_list, "small");
                }
                break;
            default:
                media_list = getVideoMediaList(_media_list, "small");
                if (media_list.size() == 0) {
                    media_list = getVideoMediaList(_media_list, "large");
                }
                break;
        }

        return selectMediaFile(media_list, _metrics);
    }

    /**
     * The same speed fallback and ratio choice as getImageMedia, applied to playable entries.
     */
    public MediaFile getPlayableMedia(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics, String _speed_link, long _package_size, String _speed) {
        ArrayList<MediaFile> media_list = new ArrayList<>();
        switch (_speed) {
            case "small":
                media_list = getPlayableMediaList(_media_list, "small");
                if (media_list.size() == 0) {
                    media_list = getPlayableMediaList(_media_list, "large");
                }
                break;
            case "large":
                media_list = getPlayableMediaList(_media_list, "large");
                if (media_list.size() == 0) {
                    media_list = getPlayableMediaList(_media_list, "small");
                }
                break;
            default:
                media_list = getPlayableMediaList(_media_list, "small");
                if (media_list.size() == 0) {
                    media_list = getPlayableMediaList(_media_list, "large");
                }
                break;
        }

        return selectMediaFile(media_list, _metrics);
    }

    /**
     * Keeps, in list order, the image entries whose size label equals the argument exactly, so the
     * match is case-sensitive.
     */
    private ArrayList<MediaFile> getImageMediaList(ArrayList<MediaFile> _media_list, String _connection_speed) {
        ArrayList<MediaFile> filtered_media_list = new ArrayList<>();
        for (int i = 0; i < _media_list.size(); i++) {
            if (_media_list.get(i).isImage() && _media_list.get(i).getSize().equals(_connection_speed)) {
                filtered_media_list.add(_media_list.get(i));
            }
        }
        return filtered_media_list;
    }

    /**
     * Video counterpart of getImageMediaList, with the same exact label match.
     */
    private ArrayList<MediaFile> getVideoMediaList(ArrayList<MediaFile> _media_list, String _connection_speed) {
        ArrayList<MediaFile> filtered_media_list = new ArrayList<>();
        for (int i = 0; i < _media_list.size(); i++) {
            if (_media_list.get(i).isVideo() && _media_list.get(i).getSize().equals(_connection_speed)) {
                filtered_media_list.add(_media_list.get(i));
            }
        }
        return filtered_media_list;
    }

    private ArrayList<MediaFile> getPlayableMediaList(ArrayList<MediaFile> _media_list, String _connection_speed) {
        ArrayList<MediaFile> filtered_media_list = new ArrayList<>();
        for (int i = 0; i < _media_list.size(); i++) {
            if (_media_list.get(i).isPlayable() && _media_list.get(i).getSize().equals(_connection_speed)) {
                filtered_media_list.add(_media_list.get(i));
            }
        }
        return filtered_media_list;
    }

    /**
     * Picks the media whose height/width ratio is closest to the screen's. For example, on a
     * screen 1920 high and 1080 wide the device ratio is about 1.78, so a 1024x1024 file (distance
     * about 0.78) beats one 720 high and 1280 wide (ratio 0.5625, distance about 1.21). Ties keep
     * the earlier entry because the test is strictly less. Returns null on an empty list.
     */
    private MediaFile selectMediaFile(ArrayList<MediaFile> _media_list, DisplayMetrics _metrics) {
        MediaFile media_selected = null;
        // Casting to float before dividing keeps the fraction; integer division would turn 1920 /
        // 1080 into 1.
        float device_ratio = (float) _metrics.heightPixels / _metrics.widthPixels;
        float lowest_ratio = 10;

        if (_media_list.size() > 0) {
            // Seeding from the first entry guarantees a non-null pick for any non-empty list,
            // whatever its ratios are.
            lowest_ratio = Math.abs(device_ratio - (float) _media_list.get(0).getHeight() / _media_list.get(0).getWidth());
            media_selected = _media_list.get(0);
        }

        // Starting at 0 compares the first entry again, but it cannot replace itself because the
        // test is strict.
        for (int i = 0; i < _media_list.size(); i++) {
            float ratio = Math.abs(device_ratio - (float) _media_list.get(i).getHeight() / _media_list.get(i).getWidth());

            if (ratio < lowest_ratio) {
                lowest_ratio = ratio;
                media_selected = _media_list.get(i);
            }
        }

        return media_selected;
    }

    /**
     * Downloads the whole file into memory and writes it under <external cache>/TutoAds/<_dir>,
     * returning its absolute path. Returns null when the media or link is missing or empty, the
     * directory can't be made, any failure is caught and logged, or the media is neither image,
     * video nor playable. Each call writes a new random name, so repeated loads add files instead
     * of replacing them.
     */
    public String cacheFile(Context _context, MediaFile _media_file, String _dir) {
        // A missing or empty link skips the directory setup and the download entirely.
        if (_media_file != null && _media_file.getLinkToFile() != null && !_media_file.getLinkToFile().equals("")) {
            byte[] file_bytes = null;
            //Create directories to store assets
            File assets_dir = new File(_context.getExternalCacheDir(), "TutoAds/" + _dir);
            if (!assets_dir.exists()) {
                if (!assets_dir.mkdirs()) {
                    return null;
                }
            }

            //Download assets
            try {
                URL url = new URL(_media_file.getLinkToFile());
                Logger.d("TutoAds", _media_file.getLinkToFile());
                // IOUtils.toByteArray reads the whole response into memory before anything is
                // written, so a failed read creates no file; the finally block closes the stream
                // even when reading throws.
                InputStream is = url.openConnection().getInputStream();
                try {
                    file_bytes = IOUtils.toByteArray(is);
                } finally {
                    is.close();
                }

                // The file name is a kind prefix, 15 random characters and the media's extension;
                // for example, extension mp4 gives Video_ plus 15 characters plus .mp4. If several
                // kind flags hold, the first one checked here wins.
                if (_media_file.isImage()) {
                    return createFile(cachePath(assets_dir, "Image_" + randomString(15) + "." + _media_file.getExtension()), file_bytes);
                } else if (_media_file.isVideo()) {
                    return createFile(cachePath(assets_dir, "Video_" + randomString(15) + "." + _media_file.getExtension()), file_bytes);
                } else if (_media_file.isPlayable()) {
                    return createFile(cachePath(assets_dir, "Playable_" + randomString(15) + "." + _media_file.getExtension()), file_bytes);
                }

            } catch (OutOfMemoryError e) {
                // Logged, then the method falls through to return null.
                Logger.d("TutoAds", Log.getStackTraceString(e));
            } catch (NumberFormatException e) {
                Logger.d("TutoAds", Log.getStackTraceString(e));
            } catch (IOException e) {
                Logger.d("TutoAds", Log.getStackTraceString(e));
            } catch (Exception e) {
                Logger.d("TutoAds", Log.getStackTraceString(e));
            }
        }

        return null;
    }

    /**
     * Rejects names that resolve outside _dir, such as an extension carrying ../ segments, by
     * comparing canonical paths. The trailing separator stops a sibling such as VideoAssets2 from
     * passing a prefix test meant for VideoAssets. cacheFile catches the IOException and returns
     * null.
     */
    private String cachePath(File _dir, String _name) throws IOException {
        File file = new File(_dir, _name);
        String dir_path = _dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(dir_path)) {
            throw new IOException("Invalid cache file name: " + _name);
        }
        // Returns the path built from _dir and _name as given; only the check uses canonical
        // forms.
        return file.getPath();
    }

    /**
     * FileUtils.writeByteArrayToFile creates any missing parent directories and overwrites an
     * existing file with the bytes.
     */
    private String createFile(String _file_name, byte[] _file_bytes) throws IOException {
        File new_file = new File(_file_name);
        FileUtils.writeByteArrayToFile(new_file, _file_bytes);
        new_file.createNewFile();

        Logger.d("TutoAds", "File cached: " + new_file.getAbsolutePath());
        return new_file.getAbsolutePath();
    }

    /**
     * Multiplying by the length and truncating maps Math.random's range [0, 1) onto indexes 0 to
     * 61, so charAt never goes out of range.
     */
    private String randomString(int _length) {
        StringBuilder builder = new StringBuilder(_length);
        for (int i = 0; i < _length; i++) {
            builder.append(CHAR_SEQUENCE.charAt((int) (CHAR_SEQUENCE.length() * Math.random())));
        }

        return builder.toString();
    }

    /**
     * Replaces the known placeholders with URL-encoded values, then percent-encodes any leftover
     * brackets and spaces. The known placeholders must be replaced first, because encoding the
     * brackets earlier would stop them matching. The encoded values hold no raw brackets or
     * spaces, so the later passes leave them alone. For example, x?c=[campaignID]&k=[foo] bar with
     * campaign id 7 becomes x?c=7&k=%5Bfoo%5D+bar, since URLEncoder writes a space as +.
     */
    private ArrayList<String> addParamsToCustomTrackingLinks(ArrayList<String> _event_links) {
        ArrayList<String> custom_event_link = new ArrayList<String>();
        try {
            for (int i = 0; i < _event_links.size(); i++) {
                String new_link = _event_links.get(i);
                new_link = new_link.replace("[platform]", encodeURL(Data.getPlatformName()));
                new_link = new_link.replace("[campaignName]", encodeURL(VAST_Model.ad_title));
                new_link = new_link.replace("[campaignID]", encodeURL(Integer.toString(VAST_Model.campaign_id)));
                new_link = new_link.replace("[creativeName]", encodeURL(VAST_Model.creative_title));
                new_link = new_link.replace("[creativeID]", encodeURL(Integer.toString(VAST_Model.creative_id)));
                // The application name and bundle id come from the Unity bridge's context, not
                // from the Context passed to the constructor.
                new_link = new_link.replace("[publisherSiteName]", encodeURL(Data.getApplicationName(UnityBridge.getContext())));
                new_link = new_link.replace("[publisherSiteID]", encodeURL(Data.getBundleID(UnityBridge.getContext())));
                new_link = new_link.replace("[", encodeURL("["));
                new_link = new_link.replace("]", encodeURL("]"));
                new_link = new_link.replace(" ", encodeURL(" "));
                custom_event_link.add(new_link);
            }
        } catch (Exception ex) {
            // Links processed before the failure are kept
        }

        return custom_event_link;
    }

    /**
     * Any encoding failure yields an empty string, so the placeholder is replaced by nothing and
     * the link is still kept.
     */
    private String encodeURL(String _string) {
        try {
            return URLEncoder.encode(_string, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public String getVideoLink() {
        return file_dir_video;
    }

    public String getImageLink() {
        return file_dir_image;
    }

    public String getPlayableLink() {
        return file_dir_playable;
    }

    public String getClickThroughLink() {
        return click_through;
    }

    public String getClickThroughVideoLink() {
        return click_through_video;
    }

    public String getClickThroughVideoInterstitialLink() {
        return click_through_video_interstitial;
    }

    public String getClickThroughAlternativeLink() {
        return click_through_alternative;
    }

    public String getClickThroughAlternativeVideoLink() {
        return click_through_alternative_video;
    }

    public String getClickThroughAlternativeVideoInterstitialLink() {
        return click_through_alternative_video_interstitial;
    }

    public int getVideoDuration() {
        return video_duration;
    }

    public TrackerModel getTracker() {
        return tracker;
    }

    /**
     * One of the AdLoader ad type constants as passed in; the constructor treats only the video
     * and video interstitial types specially.
     */
    public int adType() {
        return ad_type;
    }

    public VASTModel getVastModel() {
        return VAST_Model;
    }

    public int getVideoHeight() {
        return video_height;
    }

    public int getVideoWidth() {
        return video_width;
    }

    /**
     * These getters return the stored lists themselves, so changes a caller makes show up in this
     * model.
     */
    public ArrayList<String> getCustomImpressionEventLinks() {
        return custom_events_impression;
    }

    public ArrayList<String> getCustomClickEventLinks() {
        return custom_events_click;
    }

    public ArrayList<String> getCustomImpressionEventLinksInterstitialVideo() {
        return custom_events_impression_interstitial_video;
    }

    public ArrayList<String> getCustomClickEventLinksInterstitialVideo() {
        return custom_events_click_interstitial_video;
    }

    public ArrayList<String> getCustomImpressionEventLinksVideo() {
        return custom_events_impression_video;
    }

    public ArrayList<String> getCustomClickEventLinksVideo() {
        return custom_events_click_video;
    }
}
