package com.syvitia.sdk;

public final class R {
    public static final class attr {
        public static final int adSize = 0x7f0100e8;
        /** 
    A comma separated list of additional widths and heights in the format
    WIDTHxHEIGHT,e.g. "160x600, 120x20)
    
         */
        public static final int adSizes = 0x7f0100e9;
        /** 
    The ad unit ID, e.g.
    "ca-app-pub-xxxxxxxxxxxxxxxx/yyyyyyyyyy"
    
         */
        public static final int adUnitId = 0x7f0100ea;
        public static final int mapType = 0x7f0100eb;
        public static final int cameraBearing = 0x7f0100ec;
        public static final int cameraTargetLat = 0x7f0100ed;
        public static final int cameraTargetLng = 0x7f0100ee;
        public static final int cameraTilt = 0x7f0100ef;
        public static final int cameraZoom = 0x7f0100f0;
        public static final int uiCompass = 0x7f0100f1;
        public static final int uiRotateGestures = 0x7f0100f2;
        public static final int uiScrollGestures = 0x7f0100f3;
        public static final int uiTiltGestures = 0x7f0100f4;
        public static final int uiZoomControls = 0x7f0100f5;
        public static final int uiZoomGestures = 0x7f0100f6;
        public static final int useViewLifecycle = 0x7f0100f7;
        public static final int zOrderOnTop = 0x7f0100f8;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f05005b;
        public static final int common_signin_btn_default_background = 0x7f05005a;
        public static final int common_signin_btn_dark_text_default = 0x7f050052;
        public static final int common_signin_btn_dark_text_disabled = 0x7f050054;
        public static final int common_signin_btn_dark_text_focused = 0x7f050055;
        public static final int common_signin_btn_dark_text_pressed = 0x7f050053;
        public static final int common_signin_btn_light_text_default = 0x7f050056;
        public static final int common_signin_btn_light_text_disabled = 0x7f050058;
        public static final int common_signin_btn_light_text_focused = 0x7f050059;
        public static final int common_signin_btn_light_text_pressed = 0x7f050057;
        public static final int common_signin_btn_text_dark = 0x7f050068;
        public static final int common_signin_btn_text_light = 0x7f050069;
    }
    public static final class drawable {
        public static final int common_signin_btn_icon_dark = 0x7f020067;
        public static final int common_signin_btn_icon_disabled_dark = 0x7f020068;
        public static final int common_signin_btn_icon_disabled_focus_dark = 0x7f020069;
        public static final int common_signin_btn_icon_disabled_focus_light = 0x7f02006a;
        public static final int common_signin_btn_icon_disabled_light = 0x7f02006b;
        public static final int common_signin_btn_icon_focus_dark = 0x7f02006c;
        public static final int common_signin_btn_icon_focus_light = 0x7f02006d;
        public static final int common_signin_btn_icon_light = 0x7f02006e;
        public static final int common_signin_btn_icon_normal_dark = 0x7f02006f;
        public static final int common_signin_btn_icon_normal_light = 0x7f020070;
        public static final int common_signin_btn_icon_pressed_dark = 0x7f020071;
        public static final int common_signin_btn_icon_pressed_light = 0x7f020072;
        public static final int common_signin_btn_text_dark = 0x7f020073;
        public static final int common_signin_btn_text_disabled_dark = 0x7f020074;
        public static final int common_signin_btn_text_disabled_focus_dark = 0x7f020075;
        public static final int common_signin_btn_text_disabled_focus_light = 0x7f020076;
        public static final int common_signin_btn_text_disabled_light = 0x7f020077;
        public static final int common_signin_btn_text_focus_dark = 0x7f020078;
        public static final int common_signin_btn_text_focus_light = 0x7f020079;
        public static final int common_signin_btn_text_light = 0x7f02007a;
        public static final int common_signin_btn_text_normal_dark = 0x7f02007b;
        public static final int common_signin_btn_text_normal_light = 0x7f02007c;
        public static final int common_signin_btn_text_pressed_dark = 0x7f02007d;
        public static final int common_signin_btn_text_pressed_light = 0x7f02007e;
        public static final int ic_launcher = 0x7f020081;
        public static final int ic_plusone_medium_off_client = 0x7f020082;
        public static final int ic_plusone_small_off_client = 0x7f020083;
        public static final int ic_plusone_standard_off_client = 0x7f020084;
        public static final int ic_plusone_tall_off_client = 0x7f020085;
        public static final int ic_stat_gcm = 0x7f020086;
    }
    public static final class id {
        public static final int hybrid = 0x7f080034;
        public static final int none = 0x7f080004;
        public static final int normal = 0x7f080001;
        public static final int satellite = 0x7f080032;
        public static final int terrain = 0x7f080033;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0a0005;
    }
    public static final class string {
        public static final int action_settings = 0x7f0b0048;
        public static final int already_registered = 0x7f0b0053;
        public static final int app_name = 0x7f0b0047;
        public static final int auth_client_needs_enabling_title = 0x7f0b0042;
        public static final int auth_client_needs_installation_title = 0x7f0b0043;
        public static final int auth_client_needs_update_title = 0x7f0b0044;
        public static final int auth_client_play_services_err_notification_msg = 0x7f0b0045;
        public static final int auth_client_requested_by_msg = 0x7f0b0046;
        public static final int auth_client_using_bad_version_title = 0x7f0b0041;
        public static final int billing_failed = 0x7f0b004d;
        public static final int billing_success = 0x7f0b004e;
        public static final int billing_version = 0x7f0b004f;
        public static final int com_crashlytics_android_build_id = 0x7f0b002c;
        public static final int common_google_play_services_enable_button = 0x7f0b0033;
        public static final int common_google_play_services_enable_text = 0x7f0b0032;
        public static final int common_google_play_services_enable_title = 0x7f0b0031;
        public static final int common_google_play_services_install_button = 0x7f0b0030;
        public static final int common_google_play_services_install_text_phone = 0x7f0b002e;
        public static final int common_google_play_services_install_text_tablet = 0x7f0b002f;
        public static final int common_google_play_services_install_title = 0x7f0b002d;
        public static final int common_google_play_services_invalid_account_text = 0x7f0b0039;
        public static final int common_google_play_services_invalid_account_title = 0x7f0b0038;
        public static final int common_google_play_services_network_error_text = 0x7f0b0037;
        public static final int common_google_play_services_network_error_title = 0x7f0b0036;
        public static final int common_google_play_services_unknown_issue = 0x7f0b003a;
        public static final int common_google_play_services_unsupported_date_text = 0x7f0b003d;
        public static final int common_google_play_services_unsupported_text = 0x7f0b003c;
        public static final int common_google_play_services_unsupported_title = 0x7f0b003b;
        public static final int common_google_play_services_update_button = 0x7f0b003e;
        public static final int common_google_play_services_update_text = 0x7f0b0035;
        public static final int common_google_play_services_update_title = 0x7f0b0034;
        public static final int common_signin_button_text = 0x7f0b003f;
        public static final int common_signin_button_text_long = 0x7f0b0040;
        public static final int error_config = 0x7f0b0052;
        public static final int gcm_deleted = 0x7f0b0059;
        public static final int gcm_error = 0x7f0b0057;
        public static final int gcm_message = 0x7f0b0056;
        public static final int gcm_recoverable_error = 0x7f0b0058;
        public static final int gcm_registered = 0x7f0b0054;
        public static final int gcm_unregistered = 0x7f0b0055;
        public static final int gcmdisplay1 = 0x7f0b0063;
        public static final int hello_world = 0x7f0b0049;
        public static final int options_clear = 0x7f0b0061;
        public static final int options_exit = 0x7f0b0062;
        public static final int options_register = 0x7f0b005f;
        public static final int options_unregister = 0x7f0b0060;
        public static final int server_register_error = 0x7f0b005d;
        public static final int server_registered = 0x7f0b005b;
        public static final int server_registering = 0x7f0b005a;
        public static final int server_unregister_error = 0x7f0b005e;
        public static final int server_unregistered = 0x7f0b005c;
        public static final int switchbutton = 0x7f0b004a;
        public static final int title_activity_demo_gcm = 0x7f0b0064;
        public static final int title_activity_index = 0x7f0b0050;
        public static final int title_activity_login_demo = 0x7f0b004b;
        public static final int title_activity_pay = 0x7f0b004c;
        public static final int title_activity_product_demo = 0x7f0b0065;
        public static final int title_activity_switch = 0x7f0b0066;
        public static final int title_activity_switch_account = 0x7f0b0067;
        public static final int title_activity_switchs = 0x7f0b0069;
        public static final int title_activity_switchs_demo = 0x7f0b006a;
        public static final int title_activity_swiths_count = 0x7f0b0068;
        public static final int title_activity_xxxx = 0x7f0b006b;
        public static final int welcome = 0x7f0b0051;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f07015a;
        /** 
        Application theme.
     */
        public static final int AppTheme = 0x7f07015b;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f0100e8, 0x7f0100e9, 0x7f0100ea
        };
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a MapAttrs.
           @see #MapAttrs_cameraBearing
           @see #MapAttrs_cameraTargetLat
           @see #MapAttrs_cameraTargetLng
           @see #MapAttrs_cameraTilt
           @see #MapAttrs_cameraZoom
           @see #MapAttrs_mapType
           @see #MapAttrs_uiCompass
           @see #MapAttrs_uiRotateGestures
           @see #MapAttrs_uiScrollGestures
           @see #MapAttrs_uiTiltGestures
           @see #MapAttrs_uiZoomControls
           @see #MapAttrs_uiZoomGestures
           @see #MapAttrs_useViewLifecycle
           @see #MapAttrs_zOrderOnTop
         */
        public static final int[] MapAttrs = {
            0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee,
            0x7f0100ef, 0x7f0100f0, 0x7f0100f1, 0x7f0100f2,
            0x7f0100f3, 0x7f0100f4, 0x7f0100f5, 0x7f0100f6,
            0x7f0100f7, 0x7f0100f8
        };
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#cameraBearing}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraBearing = 1;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#cameraTargetLat}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLat = 2;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#cameraTargetLng}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTargetLng = 3;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#cameraTilt}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraTilt = 4;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#cameraZoom}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_cameraZoom = 5;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#mapType}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_mapType = 0;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#uiCompass}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiCompass = 6;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#uiRotateGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiRotateGestures = 7;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#uiScrollGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiScrollGestures = 8;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#uiTiltGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiTiltGestures = 9;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#uiZoomControls}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomControls = 10;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#uiZoomGestures}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_uiZoomGestures = 11;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#useViewLifecycle}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_useViewLifecycle = 12;
        /**
          <p>This symbol is the offset where the {@link com.syvitia.sdk.R.attr#zOrderOnTop}
          attribute's value can be found in the {@link #MapAttrs} array.
        */
        public static final int MapAttrs_zOrderOnTop = 13;
    }
}
