package com.lorrafen.web;

public final class WebResources {

    /**
     * Resource ids exposed from this module's R so other code can reference them through this
     * class. The ints are ids, not text, and must be resolved through a Context, for example with
     * getString.
     */
    public static final class StringResources {
        public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
        public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
        public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
        public static final int common_open_on_phone = R.string.common_open_on_phone;
        public static final int common_signin_button_text = R.string.common_signin_button_text;
        public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
        public static final int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;
        public static final int device_type = R.string.device_type;
    }
}
