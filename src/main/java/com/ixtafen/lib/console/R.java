package com.ixtafen.lib.console;

public final class R {
    private R() {}

    public static final class interpolator {
        public static final int btn_checkbox_checked_mtrl_animation_interpolator_0 = 2131558400;

        public static final int btn_checkbox_checked_mtrl_animation_interpolator_1 = 2131558401;

        public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_0 = 2131558402;

        public static final int btn_checkbox_unchecked_mtrl_animation_interpolator_1 = 2131558403;

        public static final int btn_radio_to_off_mtrl_animation_interpolator_0 = 2131558404;

        public static final int btn_radio_to_on_mtrl_animation_interpolator_0 = 2131558405;

        public static final int fast_out_slow_in = 2131558406;

        public static final int mtrl_fast_out_linear_in = 2131558407;

        public static final int mtrl_fast_out_slow_in = 2131558408;

        public static final int mtrl_linear = 2131558409;

        public static final int mtrl_linear_out_slow_in = 2131558410;

        private interpolator() {}
    }

    public static final class layout {
        public static final int abc_action_bar_title_item = 2131623936;

        public static final int abc_action_bar_up_container = 2131623937;

        public static final int abc_action_menu_item_layout = 2131623938;

        public static final int abc_action_menu_layout = 2131623939;

        public static final int abc_action_mode_bar = 2131623940;

        public static final int abc_action_mode_close_item_material = 2131623941;

        public static final int abc_activity_chooser_view = 2131623942;

        public static final int abc_activity_chooser_view_list_item = 2131623943;

        public static final int abc_alert_dialog_button_bar_material = 2131623944;

        public static final int abc_alert_dialog_material = 2131623945;

        public static final int abc_alert_dialog_title_material = 2131623946;

        public static final int abc_cascading_menu_item_layout = 2131623947;

        public static final int abc_dialog_title_material = 2131623948;

        public static final int abc_expanded_menu_layout = 2131623949;

        public static final int abc_list_menu_item_checkbox = 2131623950;

        public static final int abc_list_menu_item_icon = 2131623951;

        public static final int abc_list_menu_item_layout = 2131623952;

        public static final int abc_list_menu_item_radio = 2131623953;

        public static final int abc_popup_menu_header_item_layout = 2131623954;

        public static final int abc_popup_menu_item_layout = 2131623955;

        public static final int abc_screen_content_include = 2131623956;

        public static final int abc_screen_simple = 2131623957;

        public static final int abc_screen_simple_overlay_action_mode = 2131623958;

        public static final int abc_screen_toolbar = 2131623959;

        public static final int abc_search_dropdown_item_icons_2line = 2131623960;

        public static final int abc_search_view = 2131623961;

        public static final int abc_select_dialog_material = 2131623962;

        public static final int abc_tooltip = 2131623963;

        public static final int browser_actions_context_menu_page = 2131623986;

        public static final int browser_actions_context_menu_row = 2131623987;

        public static final int com_facebook_activity_layout = 2131623989;

        public static final int com_facebook_device_auth_dialog_fragment = 2131623990;

        public static final int com_facebook_login_fragment = 2131623991;

        public static final int com_facebook_smart_device_dialog_fragment = 2131623992;

        public static final int com_facebook_tooltip_bubble = 2131623993;

        public static final int content_info_layout = 2131623994;

        public static final int controls = 2131623995;

        public static final int custom_dialog = 2131623997;

        public static final int design_bottom_navigation_item = 2131623998;

        public static final int design_bottom_sheet_dialog = 2131623999;

        public static final int design_layout_snackbar = 2131624000;

        public static final int design_layout_snackbar_include = 2131624001;

        public static final int design_layout_tab_icon = 2131624002;

        public static final int design_layout_tab_text = 2131624003;

        public static final int design_menu_item_action_area = 2131624004;

        public static final int design_navigation_item = 2131624005;

        public static final int design_navigation_item_header = 2131624006;

        public static final int design_navigation_item_separator = 2131624007;

        public static final int design_navigation_item_subheader = 2131624008;

        public static final int design_navigation_menu = 2131624009;

        public static final int design_navigation_menu_item = 2131624010;

        public static final int design_text_input_end_icon = 2131624011;

        public static final int design_text_input_start_icon = 2131624012;

        public static final int end_card = 2131624035;

        public static final int ew_policy_dialog_auth_exit_confirm = 2131624037;

        public static final int ew_policy_dialog_health_system = 2131624038;

        public static final int ew_policy_dialog_health_tips = 2131624039;

        public static final int ew_policy_dialog_network_error = 2131624040;

        public static final int ew_policy_dialog_policy_exit_confirm = 2131624041;

        public static final int ew_policy_dialog_private_policy = 2131624042;

        public static final int ew_policy_dialog_private_policy_gp = 2131624043;

        public static final int ew_policy_dialog_real_name_auth = 2131624044;

        public static final int ew_policy_dialog_school_age = 2131624045;

        public static final int ew_policy_toast = 2131624046;

        public static final int ia_buffering_overlay = 2131624116;

        public static final int ia_default_video_end_card = 2131624118;

        public static final int ia_fullscreen_activity = 2131624119;

        public static final int ia_rich_media_video = 2131624120;

        public static final int ia_video_view = 2131624121;

        public static final int linear_player_count_down = 2131624132;

        public static final int loading_alert = 2131624133;

        public static final int max_native_ad_banner_icon_and_text_layout = 2131624151;

        public static final int max_native_ad_banner_view = 2131624152;

        public static final int max_native_ad_leader_view = 2131624153;

        public static final int max_native_ad_media_banner_view = 2131624154;

        public static final int max_native_ad_mrec_view = 2131624156;

        public static final int max_native_ad_vertical_banner_view = 2131624159;

        public static final int max_native_ad_vertical_leader_view = 2131624160;

        public static final int max_native_ad_vertical_media_banner_view = 2131624161;

        public static final int mbridge_bt_container = 2131624162;

        public static final int mbridge_cm_alertview = 2131624163;

        public static final int mbridge_more_offer_activity = 2131624166;

        public static final int mbridge_playercommon_player_view = 2131624171;

        public static final int mbridge_reward_activity_video_templete = 2131624172;

        public static final int mbridge_reward_activity_video_templete_transparent = 2131624173;

        public static final int mbridge_reward_clickable_cta = 2131624174;

        public static final int mbridge_reward_endcard_h5 = 2131624178;

        public static final int mbridge_reward_endcard_native_hor = 2131624181;

        public static final int mbridge_reward_endcard_native_land = 2131624182;

        public static final int mbridge_reward_endcard_vast = 2131624183;

        public static final int mbridge_reward_videoview_item = 2131624190;

        public static final int mediation_debugger_ad_unit_detail_activity = 2131624195;

        public static final int mediation_debugger_multi_ad_activity = 2131624200;

        public static final int mtrl_alert_dialog = 2131624207;

        public static final int mtrl_alert_dialog_actions = 2131624208;

        public static final int mtrl_alert_dialog_title = 2131624209;

        public static final int mtrl_alert_select_dialog_item = 2131624210;

        public static final int mtrl_alert_select_dialog_multichoice = 2131624211;

        public static final int mtrl_alert_select_dialog_singlechoice = 2131624212;

        public static final int mtrl_calendar_day = 2131624213;

        public static final int mtrl_calendar_day_of_week = 2131624214;

        public static final int mtrl_calendar_days_of_week = 2131624215;

        public static final int mtrl_calendar_horizontal = 2131624216;

        public static final int mtrl_calendar_month = 2131624217;

        public static final int mtrl_calendar_month_labeled = 2131624218;

        public static final int mtrl_calendar_month_navigation = 2131624219;

        public static final int mtrl_calendar_months = 2131624220;

        public static final int mtrl_calendar_vertical = 2131624221;

        public static final int mtrl_calendar_year = 2131624222;

        public static final int mtrl_layout_snackbar = 2131624223;

        public static final int mtrl_layout_snackbar_include = 2131624224;

        public static final int mtrl_picker_actions = 2131624226;

        public static final int mtrl_picker_dialog = 2131624227;

        public static final int mtrl_picker_fullscreen = 2131624228;

        public static final int mtrl_picker_header_dialog = 2131624229;

        public static final int mtrl_picker_header_fullscreen = 2131624230;

        public static final int mtrl_picker_header_selection_text = 2131624231;

        public static final int mtrl_picker_header_title_text = 2131624232;

        public static final int mtrl_picker_header_toggle = 2131624233;

        public static final int mtrl_picker_text_input_date = 2131624234;

        public static final int mtrl_picker_text_input_date_range = 2131624235;

        public static final int notification_action = 2131624240;

        public static final int notification_action_tombstone = 2131624241;

        public static final int notification_media_action = 2131624242;

        public static final int notification_media_cancel_action = 2131624243;

        public static final int notification_template_big_media = 2131624244;

        public static final int notification_template_big_media_custom = 2131624245;

        public static final int notification_template_big_media_narrow = 2131624246;

        public static final int notification_template_big_media_narrow_custom = 2131624247;

        public static final int notification_template_custom_big = 2131624248;

        public static final int notification_template_icon_group = 2131624249;

        public static final int notification_template_lines_media = 2131624250;

        public static final int notification_template_media = 2131624251;

        public static final int notification_template_media_custom = 2131624252;

        public static final int notification_template_part_chronometer = 2131624253;

        public static final int notification_template_part_time = 2131624254;

        public static final int player_count_down = 2131624255;

        public static final int select_dialog_item_material = 2131624258;

        public static final int select_dialog_multichoice_material = 2131624259;

        public static final int select_dialog_singlechoice_material = 2131624260;

        public static final int smaato_sdk_core_activity_internal_browser = 2131624265;

        public static final int smaato_sdk_interstitial_activity = 2131624266;

        public static final int smaato_sdk_interstitial_splash_activity = 2131624267;

        public static final int smaato_sdk_rewarded_ads_activity = 2131624268;

        public static final int smaato_sdk_richmedia_layout_closable = 2131624269;

        public static final int smaato_sdk_video_player_view = 2131624270;

        public static final int smaato_sdk_video_vast_video_player_view = 2131624271;

        public static final int support_simple_spinner_dropdown_item = 2131624273;

        public static final int test_action_chip = 2131624274;

        public static final int test_chip_zero_corner_radius = 2131624276;

        public static final int test_design_checkbox = 2131624277;

        public static final int test_design_radiobutton = 2131624278;

        public static final int test_reflow_chipgroup = 2131624280;

        public static final int test_toolbar = 2131624281;

        public static final int test_toolbar_custom_background = 2131624282;

        public static final int test_toolbar_elevation = 2131624283;

        public static final int test_toolbar_surface = 2131624284;

        public static final int text_view_with_line_height_from_appearance = 2131624285;

        public static final int text_view_with_line_height_from_layout = 2131624286;

        public static final int text_view_with_line_height_from_style = 2131624287;

        public static final int text_view_with_theme_line_height = 2131624288;

        public static final int text_view_without_line_height = 2131624289;

        public static final int tt_activity_full_image_mode_3_h = 2131624292;

        public static final int tt_activity_full_image_mode_3_v = 2131624293;

        public static final int tt_activity_full_image_model_173_h = 2131624294;

        public static final int tt_activity_full_image_model_173_v = 2131624295;

        public static final int tt_activity_full_image_model_33_h = 2131624296;

        public static final int tt_activity_full_image_model_33_v = 2131624297;

        public static final int tt_activity_full_image_model_3_191_h = 2131624298;

        public static final int tt_activity_full_image_model_3_191_v = 2131624299;

        public static final int tt_activity_reward_and_full_endcard = 2131624306;

        public static final int tt_activity_reward_and_full_video_bar = 2131624307;

        public static final int tt_activity_reward_and_full_video_new_bar = 2131624308;

        public static final int tt_activity_ttlandingpage = 2131624311;

        public static final int tt_activity_ttlandingpage_playable = 2131624312;

        public static final int tt_activity_videolandingpage = 2131624313;

        public static final int tt_activity_website = 2131624315;

        public static final int tt_backup_ad = 2131624320;

        public static final int tt_backup_ad1 = 2131624321;

        public static final int tt_backup_ad_round_top_right = 2131624322;

        public static final int tt_backup_banner_layout1 = 2131624323;

        public static final int tt_backup_banner_layout4 = 2131624324;

        public static final int tt_backup_banner_layout4_video = 2131624325;

        public static final int tt_backup_full_reward = 2131624326;

        public static final int tt_browser_download_layout = 2131624329;

        public static final int tt_browser_titlebar = 2131624332;

        public static final int tt_browser_titlebar_for_dark = 2131624333;

        public static final int tt_custom_dailog_layout = 2131624334;

        public static final int tt_dialog_listview_item = 2131624335;

        public static final int tt_dislike_dialog_layout = 2131624336;

        public static final int tt_insert_ad_layout = 2131624346;

        public static final int tt_interaction_style_16_9_h = 2131624347;

        public static final int tt_interaction_style_16_9_v = 2131624348;

        public static final int tt_interaction_style_1_1 = 2131624349;

        public static final int tt_interaction_style_2_3 = 2131624350;

        public static final int tt_interaction_style_2_3_h = 2131624351;

        public static final int tt_interaction_style_3_2 = 2131624352;

        public static final int tt_interaction_style_3_2_h = 2131624353;

        public static final int tt_interaction_style_9_16_h = 2131624354;

        public static final int tt_interaction_style_9_16_v = 2131624355;

        public static final int tt_native_video_ad_view = 2131624356;

        public static final int tt_native_video_img_cover_layout = 2131624357;

        public static final int tt_pangle_ad_banner_layout_600_150 = 2131624358;

        public static final int tt_pangle_ad_banner_layout_600_300 = 2131624359;

        public static final int tt_pangle_ad_instersitial_layout_2_3 = 2131624360;

        public static final int tt_pangle_ad_instersitial_layout_3_2 = 2131624361;

        public static final int tt_pangle_ad_instersitial_layout_3_2_1_1 = 2131624362;

        public static final int tt_pangle_native_image_video_layout = 2131624363;

        public static final int tt_playable_loading_layout = 2131624364;

        public static final int tt_privacy_dialog = 2131624365;

        public static final int tt_top_full_1 = 2131624367;

        public static final int tt_top_reward_1 = 2131624368;

        public static final int tt_top_reward_dislike_2 = 2131624369;

        public static final int tt_video_ad_cover_layout = 2131624371;

        public static final int tt_video_detail_layout = 2131624372;

        public static final int tt_video_draw_btn_layout = 2131624373;

        public static final int tt_video_play_layout_for_live = 2131624374;

        public static final int tt_video_traffic_tip = 2131624375;

        public static final int tt_video_traffic_tips_layout = 2131624376;

        private layout() {}
    }

    public static final class menu {
        public static final int mediation_debugger_activity_menu = 2131689473;

        private menu() {}
    }

    public static final class plurals {
        public static final int mtrl_badge_content_description = 2131820546;

        private plurals() {}
    }

    public static final class raw {
        public static final int ew_policy_cn_policy = 2131886080;

        public static final int ew_policy_cn_terms = 2131886081;

        public static final int ew_policy_gp_policy = 2131886082;

        public static final int ew_policy_gp_terms = 2131886083;

        public static final int html_player_vast = 2131886084;

        private raw() {}
    }

}
