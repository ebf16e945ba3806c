package com.pritatix.sdk.plug.tapad;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int tds_common_anim_loading = 2131361792;

        public static final int tds_common_slide_sheet_land_slide_in = 2131361793;

        public static final int tds_common_slide_sheet_land_slide_out = 2131361794;

        public static final int tds_common_slide_sheet_port_slide_in = 2131361795;

        public static final int tds_common_slide_sheet_port_slide_out = 2131361796;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int cancel = 2130968758;

        public static final int tds_common_alert_negative_gray_bg = 2130968764;

        public static final int tds_common_alert_positive_bg = 2130968765;

        public static final int tds_common_bg_gray_radius_8dp = 2130968766;

        public static final int tds_common_bg_toast = 2130968767;

        public static final int tds_common_bg_white_radius_8dp = 2130968768;

        public static final int tds_common_btn_close = 2130968769;

        public static final int tds_common_ic_avatar_default = 2130968770;

        public static final int tds_common_ic_preloading_avatar = 2130968771;

        public static final int tds_common_ic_refresh = 2130968772;

        public static final int tds_common_loading_toast = 2130968773;

        public static final int tds_common_permission_alert_bg = 2130968774;

        public static final int tds_common_permission_close = 2130968775;

        public static final int tds_common_permission_positive_bg = 2130968776;

        public static final int tds_common_permission_top = 2130968777;

        private drawable() {
        }
    }

    public static final class id {
        public static final int close = 2131034289;

        public static final int container = 2131034290;

        public static final int fl_toast_loading = 2131034291;

        public static final int iv_permission_close = 2131034292;

        public static final int iv_toast_loading = 2131034293;

        public static final int preLoadingLinearLayout = 2131034294;

        public static final int progress = 2131034295;

        public static final int refreshAreaLinearLayout = 2131034296;

        public static final int refreshMessageTextView = 2131034297;

        public static final int rl_permission_top = 2131034298;

        public static final int sdk_fg_container = 2131034299;

        public static final int taptap_sdk_container = 2131034300;

        public static final int tds_common_tag_unhandled_key_event_manager = 2131034301;

        public static final int tds_common_tag_unhandled_key_listeners = 2131034302;

        public static final int trickView = 2131034303;

        public static final int tv_alert_button_container = 2131034304;

        public static final int tv_alert_negative = 2131034305;

        public static final int tv_alert_positive = 2131034306;

        public static final int tv_permission_content = 2131034307;

        public static final int tv_permission_setting = 2131034308;

        public static final int tv_permission_title = 2131034309;

        public static final int tv_toast_message = 2131034310;

        public static final int v_divider = 2131034311;

        public static final int web_container = 2131034312;

        public static final int webview = 2131034284;

        private id() {
        }
    }

    public static final class layout {
        public static final int fragment_login = 2131099722;

        public static final int fragment_webview_login = 2131099723;

        public static final int sdk_activity_container = 2131099727;

        public static final int tds_common_permission_forward_setting = 2131099728;

        public static final int tds_common_view_alert = 2131099729;

        public static final int tds_common_view_preloading = 2131099730;

        public static final int tds_common_view_refresh_area = 2131099731;

        public static final int tds_common_view_toast = 2131099732;

        public static final int tds_common_view_toast_message = 2131099733;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131230720;

        private string() {
        }
    }

    public static final class style {
        public static final int tds_common_DialogTheme = 2131296279;

        public static final int tds_common_animation_slideSheetDialog_landscape = 2131296280;

        public static final int tds_common_animation_slideSheetDialog_portrait = 2131296281;

        public static final int tds_common_permission_dialog = 2131296282;

        private style() {
        }
    }

    public static final class xml {
        public static final int tap_file_paths = 2131427331;

        private xml() {
        }
    }
}
