/*
 * Resolves a key against the online config source named by the configured mode. It returns
 * defValue when that source is not integrated or gives a null or empty value. Any other mode tries
 * Firebase, Umeng, the qixun SDK and Huawei in that order, and takes the first non-empty value.
 */
package com.ixtafen.lib.config;

import androidx.annotation.Nullable;

import app.sdk.ActivityProvider;
import features.FeatureFlags;

class ConfigResolver {

  @Nullable
  public static String resolve( String key, @Nullable String defValue) {

    // 奇讯、华为不可用时继续尝试后面的来源
    switch (ActivityProvider.getConfigMode()) {

      case "firebase": {
        if (FeatureFlags.hasFirebase()) {
          String value = onlineconfig.FirebaseConfig.getString(key);
          if (value.isEmpty()) {
            return defValue;
          }
          return value;
        } else {
          return defValue;
        }
      }
      case "umeng": {
        if (FeatureFlags.hasUmeng()) {
          String value = onlineconfig.UmengConfig.getString(key);
          if (value == null||value.isEmpty()) {
            return defValue;
          }
          return value;
        } else {
          return defValue;
        }
      }
      case "qixun": {
        if (FeatureFlags.hasQixun()) {
          String value = com.yifants.sdk.SDKAgent.getOnlineParam(key);
          if (value == null||value.isEmpty()) {
            return defValue;
          }
          return value;
        }
      }
      // Example: with mode "qixun" and no qixun flag but Huawei present, control arrives here and
      // reads Huawei. If Huawei is absent too, the default chain runs.
      case "huawei": {
        if (FeatureFlags.hasHuawei()) {
          String value = onlineconfig.HuaweiConfig.getString(key);
          if (value == null||value.isEmpty()) {
            return defValue;
          }
          return value;
        }
      }
      default: {
        String value = null;

        if (FeatureFlags.hasFirebase()) {
          value = onlineconfig.FirebaseConfig.getString(key);
        }

        // Each step overwrites value only when its flag is set, so a source whose flag is off
        // leaves the previous empty result, which is then checked again.
        if (value != null&&!value.isEmpty()) return value;

        if (FeatureFlags.hasUmeng()) {
          value = onlineconfig.UmengConfig.getString(key);
        }

        if (value != null&&!value.isEmpty()) return value;

        if (FeatureFlags.hasQixun()) {
          value = com.yifants.sdk.SDKAgent.getOnlineParam(key);
        }

        if (value != null&&!value.isEmpty()) return value;

        if(FeatureFlags.hasHuawei())
        {
          value = onlineconfig.HuaweiConfig.getString(key);
        }
        if (value != null&&!value.isEmpty()) return value;

        return defValue;
      }
    }
  }
}
