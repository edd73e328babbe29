/*
 * Holds a fixed table of named int values, one per drawable-style name, so other code can refer to
 * each value by name. There are no methods and no per-instance state; every field is public static
 * final. Most values are written inline as constant expressions, which Java copies into any class
 * that reads them when that class is built. Four are assigned in the static block at the end, so
 * reads of those go through this class and trigger its initialization. Values rise in declaration
 * order, with gaps between groups.
 */
package app.drawable;

/**
 * Declared final, so it cannot be subclassed. With no explicit constructor, the default public one
 * exists, but an instance adds nothing because every field is static.
 */
public final class DrawableIds {
    /**
     * The abc_ entries from here to abc_vector_test form an unbroken run, each one above the last.
     * They go from 2131230859 here to 2131230944, which is 86 values for 86 names.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230859;
    public static final int abc_action_bar_item_background_material = 2131230860;
    public static final int abc_btn_borderless_material = 2131230861;
    public static final int abc_btn_check_material = 2131230862;
    public static final int abc_btn_check_material_anim = 2131230863;
    /**
     * Suffixes such as _000 and _015 (and _00001 and _00012 below) are simply part of each
     * identifier; nothing in this class relates the paired names beyond their neighbouring values.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230864;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230865;
    public static final int abc_btn_colored_material = 2131230866;
    public static final int abc_btn_default_mtrl_shape = 2131230867;
    public static final int abc_btn_radio_material = 2131230868;
    public static final int abc_btn_radio_material_anim = 2131230869;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230870;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230871;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230872;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230873;
    public static final int abc_cab_background_internal_bg = 2131230874;
    public static final int abc_cab_background_top_material = 2131230875;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230876;
    public static final int abc_control_background_material = 2131230877;
    public static final int abc_dialog_material_background = 2131230878;
    public static final int abc_edit_text_material = 2131230879;
    public static final int abc_ic_ab_back_material = 2131230880;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230881;
    public static final int abc_ic_clear_material = 2131230882;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230883;
    public static final int abc_ic_go_search_api_material = 2131230884;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230885;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230886;
    public static final int abc_ic_menu_overflow_material = 2131230887;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230888;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230889;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230890;
    public static final int abc_ic_search_api_material = 2131230891;
    public static final int abc_ic_star_black_16dp = 2131230892;
    public static final int abc_ic_star_black_36dp = 2131230893;
    public static final int abc_ic_star_black_48dp = 2131230894;
    public static final int abc_ic_star_half_black_16dp = 2131230895;
    public static final int abc_ic_star_half_black_36dp = 2131230896;
    public static final int abc_ic_star_half_black_48dp = 2131230897;
    public static final int abc_ic_voice_search_api_material = 2131230898;
    public static final int abc_item_background_holo_dark = 2131230899;
    public static final int abc_item_background_holo_light = 2131230900;
    public static final int abc_list_divider_material = 2131230901;
    public static final int abc_list_divider_mtrl_alpha = 2131230902;
    public static final int abc_list_focused_holo = 2131230903;
    public static final int abc_list_longpressed_holo = 2131230904;
    public static final int abc_list_pressed_holo_dark = 2131230905;
    public static final int abc_list_pressed_holo_light = 2131230906;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230907;
    public static final int abc_list_selector_background_transition_holo_light = 2131230908;
    public static final int abc_list_selector_disabled_holo_dark = 2131230909;
    public static final int abc_list_selector_disabled_holo_light = 2131230910;
    public static final int abc_list_selector_holo_dark = 2131230911;
    public static final int abc_list_selector_holo_light = 2131230912;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230913;
    public static final int abc_popup_background_mtrl_mult = 2131230914;
    public static final int abc_ratingbar_indicator_material = 2131230915;
    public static final int abc_ratingbar_material = 2131230916;
    public static final int abc_ratingbar_small_material = 2131230917;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230918;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230919;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230920;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230921;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230922;
    public static final int abc_seekbar_thumb_material = 2131230923;
    public static final int abc_seekbar_tick_mark_material = 2131230924;
    public static final int abc_seekbar_track_material = 2131230925;
    public static final int abc_spinner_mtrl_am_alpha = 2131230926;
    public static final int abc_spinner_textfield_background_material = 2131230927;
    public static final int abc_switch_thumb_material = 2131230928;
    public static final int abc_switch_track_mtrl_alpha = 2131230929;
    public static final int abc_tab_indicator_material = 2131230930;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230931;
    public static final int abc_text_cursor_material = 2131230932;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230933;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230934;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230935;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230936;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230937;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230938;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230939;
    public static final int abc_textfield_default_mtrl_alpha = 2131230940;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230941;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230942;
    public static final int abc_textfield_search_material = 2131230943;
    public static final int abc_vector_test = 2131230944;
    /**
     * A gap follows the abc_ run: abc_vector_test is 2131230944 and this entry is 2131230983, so
     * the 38 values in between have no name in this class.
     */
    public static final int avd_hide_password = 2131230983;
    public static final int avd_show_password = 2131230984;
    /**
     * Within the bg_subscription group, 2131230997 is skipped between not_pressed_green and
     * pressed_blue. Likewise, 2131231000 is skipped between pressed_green and the two button
     * fields set in the static block.
     */
    public static final int bg_subscription_btn_not_pressed_blue = 2131230995;
    public static final int bg_subscription_btn_not_pressed_green = 2131230996;
    public static final int bg_subscription_btn_pressed_blue = 2131230998;
    public static final int bg_subscription_btn_pressed_green = 2131230999;
    /**
     * Blank final with no initializer: Java requires the static block to assign it exactly once.
     * Because it is not a constant expression, it cannot be a switch case label. Readers see the
     * value set at initialization, 2131231001.
     */
    public static final int bg_subscription_button_blue;
    /**
     * Same pattern as the blue field, set to 2131231002 in the static block. That is one above
     * blue, so value order still follows declaration order.
     */
    public static final int bg_subscription_button_green;
    /**
     * Checkbox and radio entries come in runs of four consecutive values: 2131231008 to
     * 2131231011, then 2131231027 to 2131231030.
     */
    public static final int btn_checkbox_checked_mtrl = 2131231008;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131231009;
    public static final int btn_checkbox_unchecked_mtrl = 2131231010;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131231011;
    public static final int btn_radio_off_mtrl = 2131231027;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131231028;
    public static final int btn_radio_on_mtrl = 2131231029;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131231030;
    /**
     * The design_ entries are six consecutive values, 2131231083 through 2131231088.
     */
    public static final int design_bottom_navigation_item_background = 2131231083;
    public static final int design_fab_background = 2131231084;
    public static final int design_ic_visibility = 2131231085;
    public static final int design_ic_visibility_off = 2131231086;
    public static final int design_password_eye = 2131231087;
    public static final int design_snackbar_background = 2131231088;
    /**
     * From ic_add onward the values are spread out with large gaps, for example 2131231162 and
     * then 2131231188. Neighbours in this list are therefore not always neighbours in value.
     */
    public static final int ic_add = 2131231162;
    public static final int ic_calendar_black_24dp = 2131231188;
    public static final int ic_clear_black_24dp = 2131231240;
    public static final int ic_edit_black_24dp = 2131231260;
    public static final int ic_keyboard_arrow_left_black_24dp = 2131231336;
    public static final int ic_keyboard_arrow_right_black_24dp = 2131231337;
    public static final int ic_menu_arrow_down_black_24dp = 2131231352;
    public static final int ic_menu_arrow_up_black_24dp = 2131231353;
    public static final int ic_mtrl_checked_circle = 2131231359;
    public static final int ic_mtrl_chip_checked_black = 2131231360;
    public static final int ic_mtrl_chip_checked_circle = 2131231361;
    public static final int ic_mtrl_chip_close_circle = 2131231362;
    public static final int ic_search = 2131231432;
    /**
     * The mtrl_ group is another unbroken run of nine values, from 2131231538 to 2131231546.
     */
    public static final int mtrl_dialog_background = 2131231538;
    public static final int mtrl_dropdown_arrow = 2131231539;
    public static final int mtrl_ic_arrow_drop_down = 2131231540;
    public static final int mtrl_ic_arrow_drop_up = 2131231541;
    public static final int mtrl_ic_cancel = 2131231542;
    public static final int mtrl_ic_error = 2131231543;
    public static final int mtrl_popupmenu_background = 2131231544;
    public static final int mtrl_popupmenu_background_dark = 2131231545;
    public static final int mtrl_tabs_default_indicator = 2131231546;
    public static final int navigation_empty_icon = 2131231555;
    /**
     * The notification_ and notify_ entries form a run of twelve values, from 2131231563 to
     * 2131231574.
     */
    public static final int notification_action_background = 2131231563;
    public static final int notification_bg = 2131231564;
    public static final int notification_bg_low = 2131231565;
    public static final int notification_bg_low_normal = 2131231566;
    public static final int notification_bg_low_pressed = 2131231567;
    public static final int notification_bg_normal = 2131231568;
    public static final int notification_bg_normal_pressed = 2131231569;
    public static final int notification_icon_background = 2131231570;
    public static final int notification_template_icon_bg = 2131231571;
    public static final int notification_template_icon_low_bg = 2131231572;
    public static final int notification_tile_bg = 2131231573;
    public static final int notify_panel_notification_icon_bg = 2131231574;
    public static final int test_custom_background = 2131231730;
    public static final int tooltip_frame_dark = 2131231737;
    public static final int tooltip_frame_light = 2131231738;
    /**
     * The uv_ entries span 2131231746 to 2131231754 with no value missing. Two of them, uv_article
     * and uv_idea, get their values (2131231747 and 2131231752) from the static block instead of
     * inline.
     */
    public static final int uv_admin_response = 2131231746;
    /**
     * Blank final like the bg_subscription_button fields. Code in another class reads the value
     * set when this class initializes, not a copy fixed when that code was built.
     */
    public static final int uv_article;
    public static final int uv_clickable = 2131231748;
    public static final int uv_comment = 2131231749;
    public static final int uv_contact = 2131231750;
    public static final int uv_heart = 2131231751;
    public static final int uv_idea;
    public static final int uv_list_separator = 2131231753;
    public static final int uv_list_separator_light = 2131231754;

    // Assigned at class initialization, so these are not compile-time constants.
    static {
        // Each of the four blank finals must be assigned exactly once here. Dropping a line, or
        // assigning the same field twice, fails to compile. The values fill the holes in the
        // inline sequence; for example, 2131231747 sits between uv_admin_response (2131231746) and
        // uv_clickable (2131231748).
        bg_subscription_button_blue = 2131231001;
        bg_subscription_button_green = 2131231002;
        // The order of these four assignments has no effect, since none of them reads another
        // field.
        uv_article = 2131231747;
        uv_idea = 2131231752;
    }
}
