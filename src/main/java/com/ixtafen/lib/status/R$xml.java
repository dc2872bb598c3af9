/*
 * Holds a set of integer identifier constants in a final class with no usable constructor, so the
 * values are only read statically.
 */
package com.ixtafen.lib.status;

public final class R$xml {
  public static final int dummy_paths=0x7f160000;
  public static final int filepaths=0x7f160001;
  public static final int image_share_filepaths=0x7f160003;
  public static final int network_security_config=0x7f160004;
  public static final int standalone_badge=0x7f160005;
  public static final int standalone_badge_gravity_bottom_end=0x7f160006;
  public static final int standalone_badge_gravity_bottom_start=0x7f160007;
  public static final int standalone_badge_gravity_top_start=0x7f160008;
  public static final int standalone_badge_offset=0x7f160009;

  /**
   * Private, so no instance can be created outside this class.
   */
  private R$xml() {
  }
}
