package com.seltevel.app.bffworldtriphollywood2.free.resources;

public final class R {

    private R() {}

    public static final class string {
        public static final int default_web_client_id = 2131492914;
        public static final int firebase_database_url = 2131492947;
        public static final int gcm_defaultSenderId = 2131492949;
        public static final int google_api_key = 2131492950;
        public static final int google_app_id = 2131492951;
        public static final int google_crash_reporting_api_key = 2131492952;
        public static final int google_storage_bucket = 2131492953;
        public static final int project_id = 2131492963;

        private string() {}
    }

}
