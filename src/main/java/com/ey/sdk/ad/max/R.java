package com.ey.sdk.ad.max;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static int ad_close = 2131230809;
        public static int ad_close_white = 2131230810;
        public static int ad_logo_gray = 2131230811;
        public static int ad_logo_white = 2131230812;
        public static int corner_action = 2131231041;
        public static int corner_float_layout = 2131231042;
        public static int corner_main_layout = 2131231043;
        public static int default_icon = 2131231056;
        public static int default_picture = 2131231057;
        public static int half_ad_bg = 2131231144;
        public static int time_count_down = 2131231420;
    }

    public static final class id {
        private id() {}
        public static int icon_body_con = 2131362170;
        public static int native_ad_action = 2131362645;
        public static int native_ad_body = 2131362646;
        public static int native_ad_close = 2131362647;
        public static int native_ad_close_left = 2131362648;
        public static int native_ad_container = 2131362649;
        public static int native_ad_icon = 2131362650;
        public static int native_ad_logo = 2131362651;
        public static int native_ad_media = 2131362652;
        public static int native_ad_options = 2131362653;
        public static int native_ad_rating = 2131362654;
        public static int native_ad_text = 2131362655;
        public static int native_ad_title = 2131362656;
        public static int native_body_con = 2131362659;
        public static int native_dis_time = 2131362662;
        public static int native_icon_media = 2131362663;
    }

    public static final class layout {
        private layout() {}
        public static int native_banner = 2131558703;
        public static int native_full_media_float = 2131558704;
        public static int native_half_media_bottom = 2131558705;
        public static int native_half_media_top = 2131558706;
        public static int native_half_media_top_site = 2131558707;
    }
}
