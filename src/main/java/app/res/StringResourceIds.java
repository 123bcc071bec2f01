/*
 * Holds integer constants keyed by string resource name. Because they are static final int fields
 * with constant initialisers, Java copies their values into any class that reads them at compile
 * time, so changing a value here only takes effect in code compiled against the new class. Sorting
 * by name and sorting by value give the same order, and no value repeats.
 */
package app.res;

public final class StringResourceIds {
    /**
     * The abc_ names run from 2131755008 to 2131755046 with no gaps, one value per constant
     * through abc_toolbar_collapse_description.
     */
    public static final int abc_action_bar_home_description = 2131755008;
    public static final int abc_action_bar_up_description = 2131755009;
    public static final int abc_action_menu_overflow_description = 2131755010;
    public static final int abc_action_mode_done = 2131755011;
    public static final int abc_activity_chooser_view_see_all = 2131755012;
    public static final int abc_activitychooserview_choose_application = 2131755013;
    public static final int abc_capital_off = 2131755014;
    public static final int abc_capital_on = 2131755015;
    public static final int abc_font_family_body_1_material = 2131755016;
    public static final int abc_font_family_body_2_material = 2131755017;
    public static final int abc_font_family_button_material = 2131755018;
    public static final int abc_font_family_caption_material = 2131755019;
    public static final int abc_font_family_display_1_material = 2131755020;
    public static final int abc_font_family_display_2_material = 2131755021;
    public static final int abc_font_family_display_3_material = 2131755022;
    public static final int abc_font_family_display_4_material = 2131755023;
    public static final int abc_font_family_headline_material = 2131755024;
    public static final int abc_font_family_menu_material = 2131755025;
    public static final int abc_font_family_subhead_material = 2131755026;
    public static final int abc_font_family_title_material = 2131755027;
    public static final int abc_menu_alt_shortcut_label = 2131755028;
    public static final int abc_menu_ctrl_shortcut_label = 2131755029;
    public static final int abc_menu_delete_shortcut_label = 2131755030;
    public static final int abc_menu_enter_shortcut_label = 2131755031;
    public static final int abc_menu_function_shortcut_label = 2131755032;
    public static final int abc_menu_meta_shortcut_label = 2131755033;
    public static final int abc_menu_shift_shortcut_label = 2131755034;
    public static final int abc_menu_space_shortcut_label = 2131755035;
    public static final int abc_menu_sym_shortcut_label = 2131755036;
    public static final int abc_prepend_shortcut_label = 2131755037;
    public static final int abc_search_hint = 2131755038;
    public static final int abc_searchview_description_clear = 2131755039;
    public static final int abc_searchview_description_query = 2131755040;
    public static final int abc_searchview_description_search = 2131755041;
    public static final int abc_searchview_description_submit = 2131755042;
    public static final int abc_searchview_description_voice = 2131755043;
    public static final int abc_shareactionprovider_share_with = 2131755044;
    public static final int abc_shareactionprovider_share_with_application = 2131755045;
    public static final int abc_toolbar_collapse_description = 2131755046;
    /**
     * The sequence jumps by 11 here, from 2131755046 to 2131755057; later gaps are also uneven, so
     * a value cannot be worked out from its neighbours.
     */
    public static final int app_name = 2131755057;
    public static final int appbar_scrolling_view_behavior = 2131755058;
    public static final int bottom_sheet_behavior = 2131755061;
    public static final int character_counter_content_description = 2131755066;
    public static final int character_counter_pattern = 2131755067;

    /**
     * The blank line above matches a jump from 2131755067 to 2131755121.
     */
    public static final int country_picker_header = 2131755121;
    public static final int error_listener_not_set = 2131755150;
    /**
     * The value 2131755151 is skipped between these two error_ constants.
     */
    public static final int error_no_countries_found = 2131755152;
    public static final int fab_transformation_scrim_behavior = 2131755155;
    public static final int fab_transformation_sheet_behavior = 2131755156;
    /**
     * Jump of 24 after the fab_ pair, from 2131755156 to 2131755180.
     */
    public static final int hide_bottom_view_on_scroll_behavior = 2131755180;
    public static final int mtrl_chip_close_icon_content_description = 2131755209;
    public static final int nationality_downtown_design_msg = 2131755218;
    public static final int no_sim_detected = 2131755232;
    /**
     * These five constants take consecutive values 2131755246 through 2131755250.
     */
    public static final int password_toggle_content_description = 2131755246;
    public static final int path_password_eye = 2131755247;
    public static final int path_password_eye_mask_strike_through = 2131755248;
    public static final int path_password_eye_mask_visible = 2131755249;
    public static final int path_password_strike_through = 2131755250;
    /**
     * A gap of 39 precedes this value, after 2131755250.
     */
    public static final int search = 2131755289;
    public static final int search_menu_title = 2131755290;

    /**
     * Despite the blank line, this value follows search_menu_title without a gap, 2131755290 to
     * 2131755291.
     */
    public static final int select_nationality = 2131755291;
    /**
     * The last and largest value; a new constant placed by name after it would keep the name and
     * value orders matching only if its value is larger still.
     */
    public static final int status_bar_notification_info_overflow = 2131755315;
}
