package com.galdador.android.floatapp2.floatstopwatch;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int button_text_color=0x7f070001;
        public static final int listvier_divider_line_dark=0x7f070003;
        public static final int listvier_divider_line_light=0x7f070002;
        public static final int textview_color=0x7f070000;
    }
    public static final class dimen {
        public static final int button_layout_margin_top=0x7f040010;
        public static final int click_threshold=0x7f040005;
        public static final int float_window_height=0x7f040001;
        public static final int float_window_width=0x7f040000;
        public static final int limit_size=0x7f040006;
        public static final int list_View_height=0x7f04000f;
        public static final int min_window_height=0x7f040003;
        public static final int record_list_padding=0x7f04000d;
        public static final int timer_Text_size=0x7f04000e;
        public static final int timerText_margin_bottom=0x7f040011;
        public static final int title_bar_height=0x7f040002;
        public static final int title_bar_min_width=0x7f040004;
        public static final int window_height=0x7f040007;
        public static final int window_height_0_item=0x7f040009;
        public static final int window_height_1_item=0x7f04000a;
        public static final int window_height_2_item=0x7f04000b;
        public static final int window_height_3_item=0x7f04000c;
        public static final int window_width=0x7f040008;
    }
    public static final class drawable {
        public static final int app_icon_stopwatch=0x7f020000;
        public static final int app_icon_stopwatch_left_corner=0x7f020001;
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
        public static final int btn_stopwatch_lap_n=0x7f02000d;
        public static final int btn_stopwatch_lap_p=0x7f02000e;
        public static final int btn_stopwatch_star_n=0x7f02000f;
        public static final int btn_stopwatch_star_p=0x7f020010;
        public static final int btn_stopwatch_stop_n=0x7f020011;
        public static final int btn_stopwatch_stop_p=0x7f020012;
        public static final int close_button=0x7f020013;
        public static final int corner_button=0x7f020014;
        public static final int expanded_button=0x7f020015;
        public static final int homescreen_blue_strong_holo=0x7f020016;
        public static final int ic_delete_text_float_n=0x7f020017;
        public static final int ic_delete_text_float_p=0x7f020018;
        public static final int ic_float_stopwatch=0x7f020019;
        public static final int ic_launcher=0x7f02001a;
        public static final int img_map_frame_n=0x7f02001b;
        public static final int img_map_frame_p=0x7f02001c;
        public static final int img_pip_bg=0x7f02001d;
        public static final int img_pip_bg_focus=0x7f02001e;
        public static final int img_pip_frame_line=0x7f02001f;
        public static final int launch_ap_button=0x7f020020;
        public static final int list_line_separation=0x7f020021;
        public static final int list_mask_bottom=0x7f020022;
        public static final int list_mask_top=0x7f020023;
        public static final int min_button=0x7f020024;
        public static final int reset_lap_button=0x7f020025;
        public static final int resize_button=0x7f020026;
        public static final int setting_button=0x7f020027;
        public static final int start_button=0x7f020028;
        public static final int stop_button=0x7f020029;
    }
    public static final class id {
        public static final int ap_icon=0x7f080008;
        public static final int app_custom_view=0x7f08000b;
        public static final int button_layout=0x7f080000;
        public static final int close_button=0x7f080009;
        public static final int corner=0x7f08000e;
        public static final int divider=0x7f08000c;
        public static final int lap=0x7f080003;
        public static final int listView=0x7f080006;
        public static final int pip_container=0x7f08000d;
        public static final int record_id=0x7f08000f;
        public static final int reset=0x7f080002;
        public static final int start=0x7f080004;
        public static final int stop=0x7f080005;
        public static final int time=0x7f080010;
        public static final int timerTextView=0x7f080001;
        public static final int title_bar=0x7f080007;
        public static final int title_switch_button=0x7f08000a;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int pip_custom_window=0x7f030001;
        public static final int pip_window=0x7f030002;
        public static final int record_item=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int lap=0x7f050005;
        public static final int reset=0x7f050004;
        public static final int service_name=0x7f050001;
        public static final int start=0x7f050002;
        public static final int stop=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
        public static final int BtnTextStyle=0x7f060002;
        public static final int ListNumStyle=0x7f060004;
        public static final int ListTextStyle=0x7f060005;
        public static final int TimeTextStyle=0x7f060003;
    }
}
