package com.seltevel.utils;

/**
 * Plain holders: values are set in the constructor and have no setters.
 */
public class DataStructures {

    /**
     * An installed app that carries the SDK.
     */
    public static class AppData {

        private String bundle_id;
        private String app_version;

        public AppData(String _bundle_id, String _app_version) {
            bundle_id = _bundle_id;
            app_version = _app_version;
        }

        public String getBundleID() {
            return bundle_id;
        }

        public String getAppVersion() {
            return app_version;
        }
    }

    /**
     * An ad click that an SDK app recorded for the advertised app; the timestamp is in seconds.
     */
    public static class Referrer {

        private String bundle_id;
        private int production_app_id;
        private String referrer;
        /**
         * Boxed, but getTimestamp unboxes it, so calling it with a null timestamp throws
         * NullPointerException.
         */
        private Long timestamp;

        public Referrer(String _bundle_id, int _production_app_id, String _referrer, Long _timestamp) {
            bundle_id = _bundle_id;
            production_app_id = _production_app_id;
            referrer = _referrer;
            timestamp = _timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getReferrer() {
            return referrer;
        }
    }
}
