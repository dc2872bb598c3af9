/*
 * Ids of XML resources; Resources.getXml returns an XmlResourceParser for each one. The ten values
 * are consecutive from 2132148224 to 2132148233, but the names are not in alphabetical order, so
 * name order is no guide to an id.
 */
package com.ixtafen.puzzle;

public final class R$xml {
	private R$xml() {
	}

	public static final int dummy_paths = 2132148224;
	public static final int filepaths = 2132148225;
	public static final int draratix_provider_paths = 2132148226;
	public static final int image_share_filepaths = 2132148227;
	public static final int network_security_config = 2132148228;
	public static final int standalone_badge = 2132148229;
	public static final int standalone_badge_gravity_bottom_end = 2132148230;
	public static final int standalone_badge_gravity_bottom_start = 2132148231;
	public static final int standalone_badge_gravity_top_start = 2132148232;
	public static final int standalone_badge_offset = 2132148233;
}
