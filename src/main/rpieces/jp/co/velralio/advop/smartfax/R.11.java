package jp.co.velralio.advop.smartfax;

/**
 * Resource identifier constants for colors, arrays, animators and animations.
 */
public final class R {
    public static final class color {
        public static final int black = 0x7f070004;
        public static final int black_transparency45 = 0x7f070008;
        public static final int black_transparency50 = 0x7f070007;
        public static final int black_transparency70 = 0x7f070006;
        public static final int black_transparency80 = 0x7f070005;
        public static final int darkgray = 0x7f07000b;
        public static final int gray = 0x7f07000a;
        public static final int lightgreen = 0x7f070009;
        public static final int none = 0x7f07000c;
        public static final int white = 0x7f070000;
        public static final int white_transparency45 = 0x7f070003;
        public static final int white_transparency50 = 0x7f070002;
        public static final int white_transparency80 = 0x7f070001;
    }

    public static final class attr {
    }

    public static final class array {
        public static final int sys_icon_appsimpro_default = 0x7f0c0000;
    }

    public static final class animator {
        public static final int act_stop_button_enter_anim = 0x7f050000;
        public static final int act_stop_button_exit_anim = 0x7f050001;
        public static final int addressbook_fadein = 0x7f050002;
        public static final int addressbook_fadeout = 0x7f050003;
        public static final int addressbook_slidein = 0x7f050004;
        public static final int addressbook_slideout = 0x7f050005;
        public static final int animation_popup_fadein = 0x7f050006;
        public static final int animation_popup_fadeout = 0x7f050007;
        public static final int change_setting = 0x7f050008;
        public static final int dropdown_close_enter = 0x7f050009;
        public static final int dropdown_open_enter = 0x7f05000a;
        public static final int keypad_noanim_close = 0x7f05000b;
        public static final int keypad_slidein = 0x7f05000c;
        public static final int keypad_slideout = 0x7f05000d;
        public static final int slide_open_enter = 0x7f05000e;
    }

    public static final class anim {
        public static final int act_close_enter_anim = 0x7f040000;
        public static final int act_close_exit_anim = 0x7f040001;
        public static final int act_dropdown_enter_anim = 0x7f040002;
        public static final int act_dropdown_exit_anim = 0x7f040003;
        public static final int act_dropdown_hide_loop_anim = 0x7f040004;
        public static final int act_dropdown_hide_loop_container_anim = 0x7f040005;
        public static final int act_dropdown_mini_enter_anim = 0x7f040006;
        public static final int act_dropdown_mini_exit_anim = 0x7f040007;
        public static final int act_dropdown_restore_enter_anim = 0x7f040008;
        public static final int act_open_enter_anim = 0x7f040009;
        public static final int act_open_exit_anim = 0x7f04000a;
        public static final int alpha_close_exit_250 = 0x7f04000b;
        public static final int alpha_open_enter_250 = 0x7f04000c;
        public static final int animation_popup_fadein = 0x7f04000d;
        public static final int animation_popup_fadeout = 0x7f04000e;
        public static final int animation_popupwindow_enter = 0x7f04000f;
        public static final int animation_popupwindow_exit = 0x7f040010;
        public static final int animation_slide_downin = 0x7f040011;
        public static final int animation_slide_leftin = 0x7f040012;
        public static final int animation_slide_leftin0 = 0x7f040013;
        public static final int animation_slide_leftout = 0x7f040014;
        public static final int animation_slide_rightin = 0x7f040015;
        public static final int animation_slide_rightout = 0x7f040016;
        public static final int animation_slide_rightout0 = 0x7f040017;
        public static final int animation_slide_upout = 0x7f040018;
        public static final int no_animation = 0x7f040019;
        public static final int program_animation_in_left = 0x7f04001a;
        public static final int program_animation_in_right = 0x7f04001b;
        public static final int program_animation_out_left = 0x7f04001c;
        public static final int program_animation_out_right = 0x7f04001d;
        public static final int program_popup_fadein = 0x7f04001e;
        public static final int program_popup_fadeout = 0x7f04001f;
        public static final int simpleui_open_enter = 0x7f040020;
        public static final int slide_close_enter_1000 = 0x7f040021;
        public static final int slide_close_exit_1000 = 0x7f040022;
        public static final int slide_open_enter_1000 = 0x7f040023;
        public static final int slide_open_exit = 0x7f040024;
        public static final int slide_open_exit_1000 = 0x7f040025;
        public static final int slide_vertical_open_enter = 0x7f040026;
        public static final int slide_vertical_open_exit = 0x7f040027;
        public static final int startkey_animation = 0x7f040028;
    }

}
