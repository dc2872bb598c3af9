/*
 * Stores the ids of boolean resources, which code reads with Resources.getBoolean. The true or
 * false value lives in the resources, not here, so it can differ by device configuration while the
 * id stays the same.
 */
package com.ixtafen.puzzle;

public final class R$bool {
	private R$bool() {
	}

	public static final int abc_action_bar_embed_tabs = 2131034112;
	public static final int abc_config_actionMenuItemAllCaps = 2131034113;
	public static final int dummy_bool = 2131034114;
	public static final int enable_system_alarm_service_default = 2131034115;
	public static final int enable_system_foreground_service_default = 2131034116;
	public static final int enable_system_job_service_default = 2131034117;
	public static final int land = 2131034118;
	public static final int mtrl_btn_textappearance_all_caps = 2131034119;
	public static final int workmanager_test_configuration = 2131034120;
}
