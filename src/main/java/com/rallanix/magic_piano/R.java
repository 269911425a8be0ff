package com.rallanix.magic_piano;

public final class R {

    public static final class drawable {

        public static int ug_app_icon = 2131231516;

        private drawable() {
        }
    }

    public static final class string {
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886186;
        public static int default_web_client_id = 2131886209;
        public static int gcm_defaultSenderId = 2131886290;
        public static int google_api_key = 2131886291;
        public static int google_app_id = 2131886292;
        public static int google_crash_reporting_api_key = 2131886293;
        public static int google_storage_bucket = 2131886294;
        public static int project_id = 2131886400;
        public static int ug_channel_app_name = 2131886540;
        public static int ug_df_include_ao_br_mz_pt = 2131886541;
        public static int ug_df_include_ar_bo_cl_co_ec_es_mx_pe_py_uy_ve = 2131886542;
        public static int ug_df_include_at_ch_de_li = 2131886543;
        public static int ug_df_include_bd_eg_in_ng_us_za = 2131886544;
        public static int ug_df_include_be_dz_fr_ma = 2131886545;
        public static int ug_df_include_in = 2131886546;
        public static int ug_df_include_it = 2131886547;
        public static int ug_df_include_kg_kz_ru_uz = 2131886548;
        public static int ug_df_include_th = 2131886549;
        public static int ug_df_include_tr = 2131886550;
        public static int ug_df_include_vn = 2131886551;

        private string() {
        }
    }

    private R() {
    }
}
