/*
 * Declares int constants that pair drawable names with fixed 32-bit identifiers, all sharing the
 * upper half 0x7f07 and differing only in their low 16 bits. There are no methods and no mutable
 * state. Because each field is static, final and set from a constant expression, Java treats it as
 * a compile-time constant and copies the number into every class that reads it. Changing a value
 * here therefore has no effect on other classes until they are recompiled as well.
 */
package io.pellatro.mapwizeui;

/**
 * The class is final, so it cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one. Members are reached through the class name, for example
 * DrawableIds.pellatro_compass. No two constants share a value, which lets any subset of them
 * serve as case labels in one switch statement.
 */
public final class DrawableIds {
    /**
     * The first and lowest value in the class is 0x7f07000d, which is 2131165197 in decimal:
     * 0x7f070000 is 2131165184, plus 13. Every value here starts with 0x7f, whose top bit is
     * clear, so each one stays positive as a signed int. The values from this line through
     * abc_vector_test rise by exactly one per line.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f07000d;
    public static final int abc_action_bar_item_background_material = 0x7f07000e;
    public static final int abc_btn_borderless_material = 0x7f07000f;
    public static final int abc_btn_check_material = 0x7f070010;
    public static final int abc_btn_check_material_anim = 0x7f070011;
    /**
     * The numeric suffixes 000 and 015 are only part of the names. They are not offsets, and the
     * two values still differ by one (0x12 and 0x13).
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070012;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070013;
    public static final int abc_btn_colored_material = 0x7f070014;
    public static final int abc_btn_default_mtrl_shape = 0x7f070015;
    public static final int abc_btn_radio_material = 0x7f070016;
    public static final int abc_btn_radio_material_anim = 0x7f070017;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070018;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070019;
    /**
     * The suffixes 00001 and 00012 likewise do not affect the numbering. These two fields take the
     * next two slots, 0x1a and 0x1b, right after abc_btn_radio_to_on_mtrl_015 at 0x19.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07001a;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07001b;
    public static final int abc_cab_background_internal_bg = 0x7f07001c;
    public static final int abc_cab_background_top_material = 0x7f07001d;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f07001e;
    public static final int abc_control_background_material = 0x7f07001f;
    public static final int abc_dialog_material_background = 0x7f070020;
    public static final int abc_edit_text_material = 0x7f070021;
    public static final int abc_ic_ab_back_material = 0x7f070022;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070023;
    public static final int abc_ic_clear_material = 0x7f070024;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070025;
    public static final int abc_ic_go_search_api_material = 0x7f070026;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070027;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070028;
    public static final int abc_ic_menu_overflow_material = 0x7f070029;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07002a;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07002b;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f07002c;
    public static final int abc_ic_search_api_material = 0x7f07002d;
    public static final int abc_ic_star_black_16dp = 0x7f07002e;
    public static final int abc_ic_star_black_36dp = 0x7f07002f;
    public static final int abc_ic_star_black_48dp = 0x7f070030;
    public static final int abc_ic_star_half_black_16dp = 0x7f070031;
    public static final int abc_ic_star_half_black_36dp = 0x7f070032;
    public static final int abc_ic_star_half_black_48dp = 0x7f070033;
    public static final int abc_ic_voice_search_api_material = 0x7f070034;
    public static final int abc_item_background_holo_dark = 0x7f070035;
    public static final int abc_item_background_holo_light = 0x7f070036;
    public static final int abc_list_divider_material = 0x7f070037;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070038;
    public static final int abc_list_focused_holo = 0x7f070039;
    public static final int abc_list_longpressed_holo = 0x7f07003a;
    public static final int abc_list_pressed_holo_dark = 0x7f07003b;
    public static final int abc_list_pressed_holo_light = 0x7f07003c;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f07003d;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f07003e;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f07003f;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070040;
    public static final int abc_list_selector_holo_dark = 0x7f070041;
    public static final int abc_list_selector_holo_light = 0x7f070042;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070043;
    public static final int abc_popup_background_mtrl_mult = 0x7f070044;
    public static final int abc_ratingbar_indicator_material = 0x7f070045;
    public static final int abc_ratingbar_material = 0x7f070046;
    public static final int abc_ratingbar_small_material = 0x7f070047;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070048;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070049;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07004a;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07004b;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07004c;
    public static final int abc_seekbar_thumb_material = 0x7f07004d;
    public static final int abc_seekbar_tick_mark_material = 0x7f07004e;
    public static final int abc_seekbar_track_material = 0x7f07004f;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070050;
    public static final int abc_spinner_textfield_background_material = 0x7f070051;
    public static final int abc_switch_thumb_material = 0x7f070052;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070053;
    public static final int abc_tab_indicator_material = 0x7f070054;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070055;
    public static final int abc_text_cursor_material = 0x7f070056;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070057;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f070058;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070059;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07005a;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f07005b;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f07005c;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f07005d;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f07005e;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07005f;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070060;
    public static final int abc_textfield_search_material = 0x7f070061;
    /**
     * This closes the unbroken abc_ run that started at 0x000d. From 0x0d to 0x62 there are 86
     * consecutive values, one per line above.
     */
    public static final int abc_vector_test = 0x7f070062;
    /**
     * The class skips 0x63 and 0x64, so no field here holds 0x7f070063 or 0x7f070064. The two avd_
     * entries sit at 0x65 and 0x66.
     */
    public static final int avd_hide_password = 0x7f070065;
    public static final int avd_show_password = 0x7f070066;
    /**
     * Value 0x67 is skipped. The eight btn_ fields that follow take 0x68 through 0x6f with no
     * break.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f070068;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070069;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f07006a;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f07006b;
    public static final int btn_radio_off_mtrl = 0x7f07006c;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006d;
    public static final int btn_radio_on_mtrl = 0x7f07006e;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006f;
    /**
     * The jump from 0x6f to 0x90 leaves 32 values, 0x70 through 0x8f, with no field in this class.
     * The six design_ entries then run from 0x90 to 0x95 in a row.
     */
    public static final int design_bottom_navigation_item_background = 0x7f070090;
    public static final int design_fab_background = 0x7f070091;
    public static final int design_ic_visibility = 0x7f070092;
    public static final int design_ic_visibility_off = 0x7f070093;
    public static final int design_password_eye = 0x7f070094;
    public static final int design_snackbar_background = 0x7f070095;
    /**
     * Within the ic_ group the numbering has many small holes. For example, 0x9c and 0x9d fall
     * between ic_accessible_black_24dp and ic_adjust_black_24dp, and 0xa1 falls between the two
     * arrow fields. Find a free value by checking the numbers, not by counting lines.
     */
    public static final int ic_access_time_black_24dp = 0x7f07009a;
    public static final int ic_accessible_black_24dp = 0x7f07009b;
    public static final int ic_adjust_black_24dp = 0x7f07009e;
    public static final int ic_apps_black_24dp = 0x7f07009f;
    public static final int ic_arrow_back_black_24dp = 0x7f0700a0;
    public static final int ic_arrow_downward_black_24dp = 0x7f0700a2;
    public static final int ic_blur_on_black_24dp = 0x7f0700a7;
    /**
     * Declaration order does not follow value order here. This field holds 0xb3 but comes before
     * ic_directions_black_24dp at 0xb0 and ic_directions_walk_black_24dp at 0xb2. Sorting these
     * fields by value would move this one after both. The extra spaces before the equals sign only
     * align the text.
     */
    public static final int ic_domain_black_24dp       = 0x7f0700b3;
    public static final int ic_directions_black_24dp = 0x7f0700b0;
    public static final int ic_directions_walk_black_24dp = 0x7f0700b2;
    public static final int ic_expand_less_black_24dp = 0x7f0700ba;
    public static final int ic_expand_more_black_24dp = 0x7f0700bb;
    public static final int ic_explore_black_24dp = 0x7f0700bc;
    public static final int ic_info_black_24dp = 0x7f0700c1;
    public static final int ic_language_black_24dp = 0x7f0700c6;
    public static final int ic_location_on_black_24dp = 0x7f0700ce;
    public static final int ic_menu_black_24dp         = 0x7f0700d4;
    public static final int ic_mtrl_chip_checked_black = 0x7f0700dc;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0700dd;
    public static final int ic_mtrl_chip_close_circle = 0x7f0700de;
    public static final int ic_my_location_black_24dp = 0x7f0700df;
    public static final int ic_settings_black_24dp = 0x7f0700e6;
    public static final int ic_swap_vert_black_24dp = 0x7f0700ea;
    public static final int ic_walk_info = 0x7f0700f1;
    /**
     * The mapbox_ fields form one unbroken block from 0xfa to 0x10c, which is 19 values on 19
     * lines. The last one is directly followed by the first pellatro_ value at 0x10d.
     */
    public static final int mapbox_compass_icon = 0x7f0700fa;
    public static final int mapbox_info_bg_selector = 0x7f0700fb;
    public static final int mapbox_info_icon_default = 0x7f0700fc;
    public static final int mapbox_info_icon_selected = 0x7f0700fd;
    public static final int mapbox_logo_helmet = 0x7f0700fe;
    public static final int mapbox_logo_icon = 0x7f0700ff;
    public static final int mapbox_marker_icon_default = 0x7f070100;
    public static final int mapbox_markerview_icon_default = 0x7f070101;
    public static final int mapbox_mylocation_bg_shape = 0x7f070102;
    public static final int mapbox_mylocation_icon_bearing = 0x7f070103;
    public static final int mapbox_mylocation_icon_default = 0x7f070104;
    public static final int mapbox_popup_window_transparent = 0x7f070105;
    public static final int mapbox_rounded_corner = 0x7f070106;
    public static final int mapbox_user_bearing_icon = 0x7f070107;
    public static final int mapbox_user_icon = 0x7f070108;
    public static final int mapbox_user_icon_shadow = 0x7f070109;
    public static final int mapbox_user_icon_stale = 0x7f07010a;
    public static final int mapbox_user_puck_icon = 0x7f07010b;
    public static final int mapbox_user_stroke_icon = 0x7f07010c;
    /**
     * The pellatro_ entries run contiguously from 0x010d to 0x0124 with no gaps. Adding or removing
     * a drawable that sorts into this range in the resource build shifts the later indexes. Every
     * value after that point would then need updating together.
     */
    public static final int pellatro_arrow_down = 0x7f07010d;
    public static final int pellatro_arrow_up = 0x7f07010e;
    public static final int pellatro_circle_view        = 0x7f07010f;
    public static final int pellatro_circle_view_colored = 0x7f070110;
    public static final int pellatro_compass = 0x7f070111;
    public static final int pellatro_default_pin = 0x7f070112;
    public static final int pellatro_direction_end = 0x7f070113;
    public static final int pellatro_direction_end_white = 0x7f070114;
    public static final int pellatro_direction_start = 0x7f070115;
    public static final int pellatro_direction_start_white = 0x7f070116;
    public static final int pellatro_elevator = 0x7f070117;
    public static final int pellatro_escalator = 0x7f070118;
    public static final int pellatro_floor_controller_selected_floor = 0x7f070119;
    public static final int pellatro_logo_icon = 0x7f07011a;
    public static final int pellatro_material_button = 0x7f07011b;
    public static final int pellatro_material_button_outline = 0x7f07011c;
    public static final int pellatro_pink_marker = 0x7f07011d;
    public static final int pellatro_ramp = 0x7f07011e;
    public static final int pellatro_rounded_field      = 0x7f07011f;
    public static final int pellatro_rounded_field_selected = 0x7f070120;
    public static final int pellatro_rounded_pink_selected_view = 0x7f070121;
    public static final int pellatro_rounded_selected_view = 0x7f070122;
    public static final int pellatro_rounded_view = 0x7f070123;
    public static final int pellatro_stairs = 0x7f070124;
    /**
     * After the pellatro_ block ends at 0x124, the class skips the eight values 0x125 through
     * 0x12c. From this field through notify_panel_notification_icon_bg, the 14 entries run without
     * a hole from 0x12d to 0x13a.
     */
    public static final int mtrl_tabs_default_indicator = 0x7f07012d;
    public static final int navigation_empty_icon = 0x7f07012e;
    public static final int notification_action_background = 0x7f07012f;
    public static final int notification_bg = 0x7f070130;
    public static final int notification_bg_low = 0x7f070131;
    public static final int notification_bg_low_normal = 0x7f070132;
    public static final int notification_bg_low_pressed = 0x7f070133;
    public static final int notification_bg_normal = 0x7f070134;
    public static final int notification_bg_normal_pressed = 0x7f070135;
    public static final int notification_icon_background = 0x7f070136;
    public static final int notification_template_icon_bg = 0x7f070137;
    public static final int notification_template_icon_low_bg = 0x7f070138;
    public static final int notification_tile_bg = 0x7f070139;
    public static final int notify_panel_notification_icon_bg = 0x7f07013a;
    /**
     * The four values 0x13b through 0x13e are skipped before this field at 0x13f.
     */
    public static final int qr_code = 0x7f07013f;
    /**
     * The value 0x140 is skipped, so this field sits at 0x141. The next field jumps to 0x14a,
     * which leaves 0x142 through 0x149 without a field here.
     */
    public static final int rounded_button = 0x7f070141;
    /**
     * The tooltip pair takes 0x14a and 0x14b. 0x7f07014b, which is 2131165515 in decimal, is the
     * highest value in the class. All values therefore fall between 2131165197 and 2131165515, a
     * span of 319 numbers for 166 fields.
     */
    public static final int tooltip_frame_dark = 0x7f07014a;
    public static final int tooltip_frame_light = 0x7f07014b;
}
