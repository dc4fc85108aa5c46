package com.obverio.team;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 2131099722;
        public static final int black_pearl_blue = 2131099723;
        public static final int black_rock_gray = 2131099724;
        public static final int black_russian_gray = 2131099725;
        public static final int blue = 2131099726;
        public static final int bright_turquoise_blue = 2131099733;
        public static final int cobalt_blue = 2131099745;
        public static final int crimson = 2131099757;
        public static final int darkBlue = 2131099758;
        public static final int dark_green = 2131099759;
        public static final int dodger_blue = 2131099812;
        public static final int dodger_blue_light = 2131099813;
        public static final int east_bay_gray = 2131099814;
        public static final int gray = 2131099827;
        public static final int green = 2131099828;
        public static final int purple = 2131100365;
        public static final int purple_500 = 2131100366;
        public static final int purple_700 = 2131100367;
        public static final int regent_st_blue = 2131100369;
        public static final int swamp_green = 2131100378;
        public static final int teal_200 = 2131100386;
        public static final int white = 2131100446;
        public static final int yellow = 2131100475;

        private color() {}
    }

    public static final class drawable {
        public static final int au = 2131230950;
        public static final int bg_boost_dialog = 2131230953;
        public static final int bg_btn_cold = 2131230954;
        public static final int bg_btn_connecting = 2131230955;
        public static final int bg_btn_increasetime = 2131230956;
        public static final int bg_btn_info = 2131230957;
        public static final int bg_btn_success = 2131230958;
        public static final int bg_connecting_ring = 2131230959;
        public static final int bg_dialog_time = 2131230960;
        public static final int bg_dot_connected = 2131230961;
        public static final int bg_dot_connecting = 2131230962;
        public static final int bg_dot_disconnected = 2131230963;
        public static final int bg_item_server = 2131230964;
        public static final int bg_item_server_selected = 2131230965;
        public static final int bg_main = 2131230966;
        public static final int bg_main_cdr = 2131230967;
        public static final int bg_main_status = 2131230968;
        public static final int bg_navigation_items = 2131230969;
        public static final int bg_servers_search_box = 2131230970;
        public static final int bg_splash = 2131230971;
        public static final int bg_timer = 2131230972;
        public static final int btn_connected = 2131230977;
        public static final int btn_connecting = 2131230978;
        public static final int btn_disconnected = 2131230979;
        public static final int ca = 2131230985;
        public static final int ch = 2131230986;
        public static final int cn = 2131230989;
        public static final int de = 2131231009;
        public static final int es = 2131231018;
        public static final int fi = 2131231098;
        public static final int fr = 2131231099;
        public static final int gb = 2131231100;
        public static final int ic_about = 2131231103;
        public static final int ic_arrow = 2131231104;
        public static final int ic_arrow_right = 2131231105;
        public static final int ic_contact_us = 2131231107;
        public static final int ic_launcher_stable = 2131231110;
        public static final int ic_loading = 2131231111;
        public static final int ic_logo = 2131231112;
        public static final int ic_logo_effected = 2131231113;
        public static final int ic_menu = 2131231117;
        public static final int ic_privacy = 2131231124;
        public static final int ic_rate = 2131231125;
        public static final int ic_settings = 2131231126;
        public static final int ic_share = 2131231127;
        public static final int ic_share_main = 2131231128;
        public static final int ic_sharehome = 2131231129;
        public static final int in = 2131231130;
        public static final int it = 2131231131;
        public static final int jp = 2131231132;
        public static final int nl = 2131231270;
        public static final int no = 2131231271;
        public static final int ru = 2131231285;
        public static final int se = 2131231286;
        public static final int tr = 2131231292;
        public static final int us = 2131231479;

        private drawable() {}
    }

    public static final class font {
        public static final int chillax_semibold = 2131296256;
        public static final int iranian_sans = 2131296257;

        private font() {}
    }

    public static final class id {
        public static final int ad_advertiser = 2131361865;
        public static final int ad_app_icon = 2131361866;
        public static final int ad_body = 2131361867;
        public static final int ad_call_to_action = 2131361868;
        public static final int ad_headline = 2131361871;
        public static final int ad_media = 2131361872;
        public static final int ad_price = 2131361875;
        public static final int ad_stars = 2131361876;
        public static final int ad_store = 2131361877;
        public static final int am_fragment_container = 2131361937;
        public static final int am_nav_view_left = 2131361938;
        public static final int am_splash_container = 2131361939;
        public static final int arrow_back = 2131361976;
        public static final int btn_clear = 2131362012;
        public static final int btn_copy = 2131362013;
        public static final int btncommentlater = 2131362014;
        public static final int btncommentrate = 2131362015;
        public static final int cnl_iv_close = 2131362047;
        public static final int cnl_ll_about_us = 2131362048;
        public static final int cnl_ll_contact_us = 2131362049;
        public static final int cnl_ll_privacy_policies = 2131362050;
        public static final int cnl_ll_rate_us = 2131362051;
        public static final int cnl_ll_share = 2131362052;
        public static final int cs_iv_app_icon = 2131362068;
        public static final int dbt_description = 2131362075;
        public static final int dbt_iv_process = 2131362076;
        public static final int dbt_title = 2131362077;
        public static final int dc_btn_click = 2131362078;
        public static final int dc_cancel = 2131362079;
        public static final int dc_description = 2131362080;
        public static final int dc_title = 2131362081;
        public static final int dct_btn_click = 2131362082;
        public static final int dct_cancel = 2131362083;
        public static final int dct_description = 2131362084;
        public static final int dct_title = 2131362085;
        public static final int dp_iv_process = 2131362125;
        public static final int drawer_layout = 2131362134;
        public static final int du_update_description = 2131362138;
        public static final int du_update_later = 2131362139;
        public static final int du_update_now = 2131362140;
        public static final int du_update_size = 2131362141;
        public static final int du_update_title = 2131362142;
        public static final int du_update_version = 2131362143;
        public static final int dyn_btn_no = 2131362144;
        public static final int dyn_btn_yes = 2131362145;
        public static final int dyn_native_ads_holder = 2131362146;
        public static final int dyn_tv_description = 2131362147;
        public static final int et_logs_data = 2131362162;
        public static final int fau_telegram_channel = 2131362216;
        public static final int fau_telegram_support = 2131362217;
        public static final int fau_website = 2131362218;
        public static final int fc_native_ads_holder = 2131362220;
        public static final int fc_tv_connection_status = 2131362221;
        public static final int fc_tv_download = 2131362222;
        public static final int fc_tv_ip = 2131362223;
        public static final int fc_tv_location = 2131362224;
        public static final int fc_tv_upload = 2131362225;
        public static final int fcu_btn_send = 2131362226;
        public static final int fcu_ch_ads = 2131362227;
        public static final int fcu_ch_connection = 2131362228;
        public static final int fcu_ch_crash = 2131362229;
        public static final int fcu_ch_servers = 2131362230;
        public static final int fcu_ch_speed = 2131362231;
        public static final int fcu_et_email = 2131362232;
        public static final int fcu_et_suggestion = 2131362233;
        public static final int fffff = 2131362235;
        public static final int fh_btn_share = 2131362236;
        public static final int fh_custom_banner_ads = 2131362237;
        public static final int fh_ib_drawer = 2131362238;
        public static final int fh_ib_setting = 2131362239;
        public static final int fh_ib_share = 2131362240;
        public static final int fh_iv_connecting = 2131362241;
        public static final int fh_iv_connection = 2131362242;
        public static final int fh_iv_connection_ring = 2131362243;
        public static final int fh_iv_server_flag = 2131362244;
        public static final int fh_iv_status = 2131362245;
        public static final int fh_ll_servers_list = 2131362246;
        public static final int fh_ll_timing = 2131362247;
        public static final int fh_native_ads_holder = 2131362248;
        public static final int fh_rl_status_bar = 2131362249;
        public static final int fh_tv_server_name = 2131362250;
        public static final int fh_tv_status = 2131362251;
        public static final int fh_tv_timer_end = 2131362252;
        public static final int fh_tv_timer_normal = 2131362253;
        public static final int fs_et_fist_custom_dns = 2131362272;
        public static final int fs_et_seconds_custom_dns = 2131362273;
        public static final int fs_kill_switch = 2131362274;
        public static final int fs_save_dns_btn = 2131362275;
        public static final int imageView = 2131362303;
        public static final int imgdcloading = 2131362306;
        public static final int increaseTime = 2131362309;
        public static final int is_server_desc = 2131362321;
        public static final int is_server_holder = 2131362322;
        public static final int is_server_image = 2131362323;
        public static final int is_server_name = 2131362324;
        public static final int is_server_ping = 2131362325;
        public static final int is_server_selected = 2131362326;
        public static final int is_server_signal = 2131362327;
        public static final int ln_iv_privacy = 2131362347;
        public static final int ln_tv_privacy = 2131362348;
        public static final int native_ad_view_app_wall = 2131362546;
        public static final int native_ad_view_content_stream = 2131362548;
        public static final int native_ad_view_content_stream_dc = 2131362549;
        public static final int native_ad_view_news_feed = 2131362550;
        public static final int reset_dns = 2131362623;
        public static final int rty = 2131362640;
        public static final int server_recycler_view = 2131362665;
        public static final int servers_et_search = 2131362666;
        public static final int servers_iv_back = 2131362667;
        public static final int servers_iv_search = 2131362668;
        public static final int slideMenuMainLinear = 2131362681;
        public static final int textView = 2131362747;
        public static final int textView2 = 2131362748;
        public static final int textView4 = 2131362749;
        public static final int cnl_ll_logs = 2131362750;

        private id() {}
    }

    public static final class layout {
        public static final int activity_main = 2131558429;
        public static final int container_admob_native_ads = 2131558452;
        public static final int container_navigation_left = 2131558453;
        public static final int container_splash = 2131558454;
        public static final int dialog_boost_time = 2131558472;
        public static final int dialog_com = 2131558473;
        public static final int dialog_connection_time = 2131558474;
        public static final int dialog_custom = 2131558475;
        public static final int dialog_process = 2131558476;
        public static final int dialog_update = 2131558477;
        public static final int dialog_yes_or_no = 2131558478;
        public static final int fragment_about_us = 2131558490;
        public static final int fragment_connection = 2131558491;
        public static final int fragment_contact_us = 2131558492;
        public static final int fragment_home = 2131558493;
        public static final int fragment_log = 2131558494;
        public static final int fragment_servers = 2131558495;
        public static final int fragment_settings = 2131558496;
        public static final int item_server = 2131558497;

        private layout() {}
    }

    public static final class raw {
        public static final int clock = 2131755012;

        private raw() {}
    }

    public static final class string {
        public static final int app_name = 2131820631;
        public static final int boost_desc = 2131820667;
        public static final int boost_time_title = 2131820668;
        public static final int connection_status = 2131820699;
        public static final int default_web_client_id = 2131820703;
        public static final int gcm_defaultSenderId = 2131820789;
        public static final int google_api_key = 2131820791;
        public static final int google_app_id = 2131820792;
        public static final int google_crash_reporting_api_key = 2131820793;
        public static final int google_storage_bucket = 2131820794;
        public static final int left_navigation_drawer_close = 2131820800;
        public static final int left_navigation_drawer_open = 2131820801;
        public static final int loading = 2131820802;
        public static final int premium_plans = 2131820919;
        public static final int project_id = 2131820920;
        public static final int server_title = 2131820937;

        private string() {}
    }

    public static final class style {
        public static final int AlertDialog = 2131886080;
        public static final int BottomSheetDialog = 2131886385;
        public static final int Theme_dvpn = 2131886777;
        public static final int Theme_dvpn_AdAttribution = 2131886778;
        public static final int Theme_dvpn_Dialogs = 2131886779;
        public static final int Theme_dvpn_Drawer = 2131886780;
        public static final int Theme_dvpn_ProcessDialog = 2131886781;
        public static final int Theme_dvpn_SwitchCompat = 2131886782;
        public static final int bottomSheetStyleWrapper = 2131887249;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2132017154;

        private xml() {}
    }
}
