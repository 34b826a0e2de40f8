package com.lanlerel.williamspinball;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int metaButtonBarButtonStyle = 0x7f0302d4;
        public static int metaButtonBarStyle = 0x7f0302d5;
    }

    public static final class color {
        private color() {}

        public static int black_overlay = 0x7f050021;
    }

    public static final class drawable {
        private drawable() {}

        public static int notification_challenge_event_start = 0x7f0700ac;
        public static int notification_challenge_reset = 0x7f0700ad;
        public static int notification_icon = 0x7f0700ae;
        public static int notification_season_ended_leagueplay = 0x7f0700b1;
        public static int notification_table_released = 0x7f0700b2;
    }

    public static final class id {
        private id() {}

        public static int dummy_button = 0x7f0800b1;
        public static int fullscreen_content = 0x7f0800d4;
        public static int fullscreen_content_controls = 0x7f0800d5;
    }

    public static final class layout {
        private layout() {}

        public static int activity_fullscreen = 0x7f0b001c;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0c0000;
    }

    public static final class string {
        private string() {}

        public static int app_name = 0x7f0f001d;
        public static int appsflyer_dev_key = 0x7f0f001f;
        public static int default_notification_channel_desc = 0x7f0f0040;
        public static int default_notification_channel_id = 0x7f0f0041;
        public static int default_notification_channel_name = 0x7f0f0042;
        public static int default_web_client_id = 0x7f0f0043;
        public static int dummy_button = 0x7f0f0044;
        public static int dummy_content = 0x7f0f0045;
        public static int firebase_database_url = 0x7f0f004b;
        public static int gcm_defaultSenderId = 0x7f0f004c;
        public static int google_api_key = 0x7f0f004d;
        public static int google_app_id = 0x7f0f004e;
        public static int google_crash_reporting_api_key = 0x7f0f004f;
        public static int google_play_games_app_id = 0x7f0f0050;
        public static int google_storage_bucket = 0x7f0f0051;
        public static int project_id = 0x7f0f00a5;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 0x7f100008;
        public static int ButtonBar = 0x7f10010f;
        public static int ButtonBarButton = 0x7f100110;
        public static int FullscreenActionBarStyle = 0x7f100116;
        public static int FullscreenTheme = 0x7f100117;
    }

    public static final class styleable {
        private styleable() {}

        public static int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static int ButtonBarContainerTheme_metaButtonBarStyle = 1;
        public static int[] ButtonBarContainerTheme = {
            0x7f0302d4, 0x7f0302d5
        };
    }

    public static final class xml {
        private xml() {}

        public static int network_security_config = 0x7f120002;
    }
}
