/*
 * Ids of fraction resources; Resources.getFraction(id, base, pbase) scales the stored fraction by
 * the base it is given.
 */
package com.ixtafen.puzzle;

public final class R$fraction {
	private R$fraction() {
	}

	public static final int ewc_width_percent = 2131361792;
	public static final int ewpolicy_dialog_width_percent = 2131361793;
	public static final int sdk_dialog_width_percent = 2131361794;
}
