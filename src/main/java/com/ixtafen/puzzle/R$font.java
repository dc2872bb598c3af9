/*
 * Keeps the single font resource id, which is passed to Resources.getFont or a compat loader.
 */
package com.ixtafen.puzzle;

public final class R$font {
	private R$font() {
	}

	public static final int roboto_medium_numbers = 2131296256;
}
