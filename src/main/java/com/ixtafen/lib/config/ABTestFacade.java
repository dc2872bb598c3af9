/*
 * Thin static wrapper over IxtafenABTest; setOverride passes remark first, then name and value, to
 * putParameter.
 */
package com.ixtafen.lib.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ABTestFacade {

  public static void setOverride(@NonNull String name, @NonNull String value, @Nullable String remark) {
    IxtafenABTest.putParameter(remark, name, value);
  }
  public static String getGroupName(int groupId) {
    return IxtafenABTest.planName(groupId);
  }
}
