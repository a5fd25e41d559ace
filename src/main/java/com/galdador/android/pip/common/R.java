package com.galdador.android.pip.common;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int banner_icon_close_press=0x7f020002;
        public static final int btn_pip_close_n=0x7f020003;
        public static final int btn_pip_close_p=0x7f020004;
        public static final int btn_pip_expanded_n=0x7f020005;
        public static final int btn_pip_expanded_p=0x7f020006;
        public static final int btn_pip_fullscreen_n=0x7f020007;
        public static final int btn_pip_fullscreen_p=0x7f020008;
        public static final int btn_pip_minimize_n=0x7f020009;
        public static final int btn_pip_minimize_p=0x7f02000a;
        public static final int btn_pip_settings_n=0x7f02000b;
        public static final int btn_pip_settings_p=0x7f02000c;
        public static final int close_button=0x7f020013;
        public static final int corner_button=0x7f020014;
        public static final int expanded_button=0x7f020015;
        public static final int homescreen_blue_strong_holo=0x7f020016;
        public static final int ic_delete_text_float_n=0x7f020017;
        public static final int ic_delete_text_float_p=0x7f020018;
        public static final int ic_launcher=0x7f02001a;
        public static final int img_map_frame_n=0x7f02001b;
        public static final int img_map_frame_p=0x7f02001c;
        public static final int img_pip_bg=0x7f02001d;
        public static final int img_pip_bg_focus=0x7f02001e;
        public static final int img_pip_frame_line=0x7f02001f;
        public static final int launch_ap_button=0x7f020020;
        public static final int min_button=0x7f020024;
        public static final int resize_button=0x7f020026;
        public static final int setting_button=0x7f020027;
    }

    public static final class dimen {
        public static final int title_bar_height=0x7f040002;
        public static final int float_window_height=0x7f040001;
        public static final int float_window_width=0x7f040000;
        public static final int click_threshold=0x7f040005;
        public static final int limit_size=0x7f040006;
        public static final int min_window_height=0x7f040003;
        public static final int title_bar_min_width=0x7f040004;
    }

    public static final class id {
        public static final int pip_container=0x7f08000d;
        public static final int ap_icon=0x7f080008;
        public static final int close_button=0x7f080009;
        public static final int title_bar=0x7f080007;
        public static final int title_switch_button=0x7f08000a;
        public static final int app_custom_view=0x7f08000b;
        public static final int divider=0x7f08000c;
        public static final int corner=0x7f08000e;
    }

    public static final class layout {
        public static final int pip_custom_window=0x7f030001;
        public static final int pip_window=0x7f030002;
    }

    public static final class string {
        public static final int app_name=0x7f050000;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
    
}
