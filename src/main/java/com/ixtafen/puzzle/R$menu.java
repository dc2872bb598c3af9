/*
 * Ids of two menu resources, which are given to MenuInflater.inflate to fill a Menu.
 */
package com.ixtafen.puzzle;

public final class R$menu {
	private R$menu() {
	}

    public static final int creative_debugger_displayed_ad_activity_menu = 2131689472;
	public static final int mediation_debugger_activity_menu = 2131689473;
}
