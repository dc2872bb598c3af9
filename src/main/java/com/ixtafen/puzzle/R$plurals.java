/*
 * Ids of plural string resources, used with Resources.getQuantityString, which picks the form that
 * fits the count passed in.
 */
package com.ixtafen.puzzle;

public final class R$plurals {
	private R$plurals() {
	}

	public static final int al_exo_controls_fastforward_by_amount_description = 2131820544;
	public static final int al_exo_controls_rewind_by_amount_description = 2131820545;
	public static final int mtrl_badge_content_description = 2131820546;
}
