/*
 * Holds the integer ids of the app's view animation resources as constants, one per animation, so
 * code can pass an id to an Android loader such as AnimationUtils.loadAnimation instead of a name.
 * The class keeps no state and has no behaviour beyond these values. The ids are matched against
 * the packaged resources at run time, so each value must equal the id its resource carries; an id
 * that matches no resource makes the lookup throw Resources.NotFoundException.
 */
package com.ixtafen.puzzle;

/**
 * Declared final with only a private constructor, so it can be neither subclassed nor
 * instantiated, and members are reached only through the class name.
 */
public final class R$anim {
	private R$anim() {
	}

	/**
	 * Each field is a compile-time constant, so the compiler copies its value into every class
	 * that reads it. Changing a number here has no effect on those callers until they are
	 * recompiled as well, and the fields can serve directly as case labels in a switch.
	 */
	public static final int abc_fade_in = 2130771968;
	/**
	 * Values rise by one per line in declaration order: abc_fade_out is 2130771968 + 1 =
	 * 2130771969, and the last entry, tt_text_animation_y_out, is 2130771968 + 64, so the class
	 * holds 65 ids with no repeats.
	 */
	public static final int abc_fade_out = 2130771969;
	public static final int abc_grow_fade_in_from_bottom = 2130771970;
	public static final int abc_popup_enter = 2130771971;
	public static final int abc_popup_exit = 2130771972;
	public static final int abc_shrink_fade_out_from_bottom = 2130771973;
	public static final int abc_slide_in_bottom = 2130771974;
	public static final int abc_slide_in_top = 2130771975;
	public static final int abc_slide_out_bottom = 2130771976;
	public static final int abc_slide_out_top = 2130771977;
	public static final int abc_tooltip_enter = 2130771978;
	public static final int abc_tooltip_exit = 2130771979;
	public static final int activity_exit_anim = 2130771980;
	public static final int activity_exit_exit_anim = 2130771981;
	public static final int activity_exit_into_anim = 2130771982;
	public static final int activity_into_anim = 2130771983;
	public static final int app_item_show_anim = 2130771984;
	public static final int app_list_anim = 2130771985;
	public static final int app_list_item_anim = 2130771986;
	public static final int app_windows_anim_enter = 2130771987;
	public static final int app_windows_anim_exit = 2130771988;
	public static final int app_windows_content_anim_enter = 2130771989;
	public static final int app_windows_content_anim_exit = 2130771990;
	public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771991;
	public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771992;
	public static final int btn_checkbox_to_checked_icon_null_animation = 2130771993;
	public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771994;
	public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771995;
	public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771996;
	public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771997;
	public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771998;
	public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771999;
	public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130772000;
	public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130772001;
	public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130772002;
	public static final int design_bottom_sheet_slide_in = 2130772003;
	public static final int design_bottom_sheet_slide_out = 2130772004;
	public static final int design_snackbar_in = 2130772005;
	public static final int design_snackbar_out = 2130772006;
	public static final int ewc_overshot = 2130772007;
	public static final int ewc_zoom_in = 2130772008;
	public static final int fragment_fast_out_extra_slow_in = 2130772009;
	public static final int fw_activity_exit_anim = 2130772010;
	public static final int fw_activity_exit_exit_anim = 2130772011;
	public static final int fw_activity_exit_into_anim = 2130772012;
	public static final int fw_activity_into_anim = 2130772013;
	public static final int fw_app_item_show_anim = 2130772014;
	public static final int fw_list_anim = 2130772015;
	public static final int fw_list_item_anim = 2130772016;
	public static final int fw_windows_anim_enter = 2130772017;
	public static final int fw_windows_anim_exit = 2130772018;
	public static final int fw_windows_content_anim_enter = 2130772019;
	public static final int fw_windows_content_anim_exit = 2130772020;
	public static final int mbridge_reward_activity_open = 2130772021;
	public static final int mbridge_reward_activity_stay = 2130772022;
	public static final int mtrl_bottom_sheet_slide_in = 2130772023;
	public static final int mtrl_bottom_sheet_slide_out = 2130772024;
	public static final int mtrl_card_lowers_interpolator = 2130772025;
	public static final int tt_dislike_animation_dismiss = 2130772026;
	public static final int tt_dislike_animation_show = 2130772027;
	public static final int tt_fade_out = 2130772028;
	public static final int tt_loading_two_icon_scale = 2130772029;
	public static final int tt_text_animation_x_in = 2130772030;
	public static final int tt_text_animation_y_in = 2130772031;
	/**
	 * Every value in this class lies between 2130771968 and 2130772032, a range that no other
	 * resource class here uses, so an animation id never equals an id of another kind.
	 */
	public static final int tt_text_animation_y_out = 2130772032;
}
