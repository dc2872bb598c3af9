/*
 * Ids of raw resources, which are kept as files and opened with Resources.openRawResource; that
 * call returns an InputStream the caller must close.
 */
package com.ixtafen.puzzle;

public final class R$raw {
	private R$raw() {
	}

	public static final int ew_policy_cn_policy = 2131886080;
	public static final int ew_policy_cn_terms = 2131886081;
	public static final int ew_policy_gp_policy = 2131886082;
	public static final int ew_policy_gp_terms = 2131886083;
	public static final int html_player_vast = 2131886084;
	public static final int omsdk_v_1_0 = 2131886085;
	public static final int shape_corner = 2131886086;
}
