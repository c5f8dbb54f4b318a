package com.google.android.gms.appindexing;

public final class R {

    public static final class styleable {
        public static final int[] AdsAttrs = {2130772005, 2130772006, 2130772007};
        public static final int[] LoadingImageView = {2130772164, 2130772165, 2130772166};
        public static final int[] SignInButton = {2130772192, 2130772193, 2130772194};
        public static final int AdsAttrs_adSize = 0x0;
        public static final int AdsAttrs_adSizes = 0x1;
        public static final int AdsAttrs_adUnitId = 0x2;
        public static final int LoadingImageView_circleCrop = 0x2;
        public static final int LoadingImageView_imageAspectRatio = 0x1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x0;
        public static final int SignInButton_buttonSize = 0x0;
        public static final int SignInButton_colorScheme = 0x1;
        public static final int SignInButton_scopeUris = 0x2;
        public styleable() {
        }
    }

    public static final class raw {
        public raw() {
        }
    }

    public static final class style {
        public static final int Theme_IAPTheme = 0x7f080130;
        public style() {
        }
    }

    public static final class string {
        public static final int accept = 0x7f0600be;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f0600bf;
        public static final int auth_google_play_services_client_google_display_name = 0x7f0600c0;
        public static final int common_google_play_services_api_unavailable_text = 0x7f060024;
        public static final int common_google_play_services_enable_button = 0x7f060025;
        public static final int common_google_play_services_enable_text = 0x7f060026;
        public static final int common_google_play_services_enable_title = 0x7f060027;
        public static final int common_google_play_services_install_button = 0x7f060028;
        public static final int common_google_play_services_install_text_phone = 0x7f060029;
        public static final int common_google_play_services_install_text_tablet = 0x7f06002a;
        public static final int common_google_play_services_install_title = 0x7f06002b;
        public static final int common_google_play_services_invalid_account_text = 0x7f06002c;
        public static final int common_google_play_services_invalid_account_title = 0x7f06002d;
        public static final int common_google_play_services_network_error_text = 0x7f06002e;
        public static final int common_google_play_services_network_error_title = 0x7f06002f;
        public static final int common_google_play_services_notification_ticker = 0x7f060030;
        public static final int common_google_play_services_restricted_profile_text = 0x7f060031;
        public static final int common_google_play_services_restricted_profile_title = 0x7f060032;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f060033;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f060034;
        public static final int common_google_play_services_unknown_issue = 0x7f060035;
        public static final int common_google_play_services_unsupported_text = 0x7f060036;
        public static final int common_google_play_services_unsupported_title = 0x7f060037;
        public static final int common_google_play_services_update_button = 0x7f060038;
        public static final int common_google_play_services_update_text = 0x7f060039;
        public static final int common_google_play_services_update_title = 0x7f06003a;
        public static final int common_google_play_services_updating_text = 0x7f06003b;
        public static final int common_google_play_services_updating_title = 0x7f06003c;
        public static final int common_google_play_services_wear_update_text = 0x7f06003d;
        public static final int common_open_on_phone = 0x7f06003e;
        public static final int common_signin_button_text = 0x7f06003f;
        public static final int common_signin_button_text_long = 0x7f060040;
        public static final int create_calendar_message = 0x7f0600c9;
        public static final int create_calendar_title = 0x7f0600ca;
        public static final int decline = 0x7f0600cb;
        public static final int store_picture_message = 0x7f0600cc;
        public static final int store_picture_title = 0x7f0600cd;
        public string() {
        }
    }

    public static final class layout {
        public layout() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0c0008;
        public integer() {
        }
    }

    public static final class id {
        public static final int adjust_height = 0x7f0b001e;
        public static final int adjust_width = 0x7f0b001f;
        public static final int auto = 0x7f0b0028;
        public static final int dark = 0x7f0b0029;
        public static final int icon_only = 0x7f0b0025;
        public static final int light = 0x7f0b002a;
        public static final int none = 0x7f0b000f;
        public static final int normal = 0x7f0b000b;
        public static final int standard = 0x7f0b0026;
        public static final int wide = 0x7f0b0027;
        public static final int wrap_content = 0x7f0b001a;
        public id() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020072;
        public static final int common_google_signin_btn_icon_dark = 0x7f020073;
        public static final int common_google_signin_btn_icon_dark_disabled = 0x7f020074;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020075;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020076;
        public static final int common_google_signin_btn_icon_dark_pressed = 0x7f020077;
        public static final int common_google_signin_btn_icon_light = 0x7f020078;
        public static final int common_google_signin_btn_icon_light_disabled = 0x7f020079;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02007a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02007b;
        public static final int common_google_signin_btn_icon_light_pressed = 0x7f02007c;
        public static final int common_google_signin_btn_text_dark = 0x7f02007d;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f02007e;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02007f;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f020080;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f020081;
        public static final int common_google_signin_btn_text_light = 0x7f020082;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f020083;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020084;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020085;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f020086;
        public static final int common_ic_googleplayservices = 0x7f020087;
        public static final int common_plus_signin_btn_icon_dark = 0x7f020088;
        public static final int common_plus_signin_btn_icon_dark_disabled = 0x7f020089;
        public static final int common_plus_signin_btn_icon_dark_focused = 0x7f02008a;
        public static final int common_plus_signin_btn_icon_dark_normal = 0x7f02008b;
        public static final int common_plus_signin_btn_icon_dark_pressed = 0x7f02008c;
        public static final int common_plus_signin_btn_icon_light = 0x7f02008d;
        public static final int common_plus_signin_btn_icon_light_disabled = 0x7f02008e;
        public static final int common_plus_signin_btn_icon_light_focused = 0x7f02008f;
        public static final int common_plus_signin_btn_icon_light_normal = 0x7f020090;
        public static final int common_plus_signin_btn_icon_light_pressed = 0x7f020091;
        public static final int common_plus_signin_btn_text_dark = 0x7f020092;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f020093;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f020094;
        public static final int common_plus_signin_btn_text_dark_normal = 0x7f020095;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f020096;
        public static final int common_plus_signin_btn_text_light = 0x7f020097;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f020098;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f020099;
        public static final int common_plus_signin_btn_text_light_normal = 0x7f02009a;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f02009b;
        public drawable() {
        }
    }

    public static final class dimen {
        public dimen() {
        }
    }

    public static final class color {
        public static final int common_action_bar_splitter = 0x7f0a0031;
        public static final int common_google_signin_btn_text_dark = 0x7f0a009e;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0a0032;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0a0033;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0a0034;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0a0035;
        public static final int common_google_signin_btn_text_light = 0x7f0a009f;
        public static final int common_google_signin_btn_text_light_default = 0x7f0a0036;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0a0037;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0a0038;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0a0039;
        public static final int common_plus_signin_btn_text_dark = 0x7f0a00a0;
        public static final int common_plus_signin_btn_text_dark_default = 0x7f0a003a;
        public static final int common_plus_signin_btn_text_dark_disabled = 0x7f0a003b;
        public static final int common_plus_signin_btn_text_dark_focused = 0x7f0a003c;
        public static final int common_plus_signin_btn_text_dark_pressed = 0x7f0a003d;
        public static final int common_plus_signin_btn_text_light = 0x7f0a00a1;
        public static final int common_plus_signin_btn_text_light_default = 0x7f0a003e;
        public static final int common_plus_signin_btn_text_light_disabled = 0x7f0a003f;
        public static final int common_plus_signin_btn_text_light_focused = 0x7f0a0040;
        public static final int common_plus_signin_btn_text_light_pressed = 0x7f0a0041;
        public color() {
        }
    }

    public static final class attr {
        public static final int adSize = 0x7f010025;
        public static final int adSizes = 0x7f010026;
        public static final int adUnitId = 0x7f010027;
        public static final int buttonSize = 0x7f0100e0;
        public static final int circleCrop = 0x7f0100c6;
        public static final int colorScheme = 0x7f0100e1;
        public static final int imageAspectRatio = 0x7f0100c5;
        public static final int imageAspectRatioAdjust = 0x7f0100c4;
        public static final int scopeUris = 0x7f0100e2;

        public attr() {
        }
    }

    public R() {
    }
}
