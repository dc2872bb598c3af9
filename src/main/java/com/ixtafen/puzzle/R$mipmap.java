/*
 * Ids of mipmap resources, loaded as drawables through Resources; the seven values run
 * consecutively from 2131755008.
 */
package com.ixtafen.puzzle;

public final class R$mipmap {
	private R$mipmap() {
	}

	public static final int close = 2131755008;
	public static final int ic_launcher = 2131755009;
	public static final int ic_launcher_round = 2131755010;
	public static final int mute = 2131755011;
	public static final int replay = 2131755012;
	public static final int skip = 2131755013;
	public static final int unmute = 2131755014;
}
