/*
 * Holds the integer ids of two array resources, which are read through Resources at run time.
 */
package com.ixtafen.puzzle;

public final class R$array {
	private R$array() {
	}

	public static final int al_exo_playback_speeds = 2130903040;
	public static final int al_exo_speed_multiplied_by_100 = 2130903041;
}
