/*
 * Static logging facade over android.util.Log with one master debug switch and six category
 * switches (ad, sdk, lib, billing, event, config). Each category method adds a bracketed prefix
 * and then goes through e, i or w, which write only when debug is on, so a message needs both its
 * category switch and debug to be enabled. Event logging can append parameters taken from a Map or
 * a Bundle, one line per key. All switches are static fields that the setters may change at any
 * time.
 */
package com.ixtafen.lib.log;

import android.os.Bundle;
import android.util.Log;

import java.util.Map;

public class IxtafenLog {
  public static String TAG = "IxtafenLog";
  /**
   * Defaults to false, so nothing reaches Logcat until setDebug(true), whatever the category
   * switches are set to.
   */
  private static boolean debug;
  private static boolean adLog = true;
  private static boolean sdkLog = true;
  private static boolean libLog = true;
  private static boolean billingLog = true;
  private static boolean eventLog = true;
  private static boolean configLog = true;

  private static String formatBundle(Bundle bundle) {
    // Returns an empty string without iterating when output would be suppressed anyway; otherwise
    // the bundle must be non-null or keySet throws.
    if (!debug || !eventLog) return "";
    StringBuilder builder = new StringBuilder();
    // Each key adds its own line, for example {a=1, b=x} becomes two lines of the form prefix,
    // key, arrow, value; order follows the bundle's key iteration.
    for (String key: bundle.keySet()){
      Object item = bundle.get(key);
      builder.append("\n【参数】");
      builder.append(key);
      builder.append("======>");
      builder.append(item);
    }
    return builder.toString();
  }

  private static String formatMap(Map<String, Object> map) {
    // Same gating and format as formatBundle; the map must be non-null once debug and eventLog are
    // both on.
    if (!debug || !eventLog) return "";
    StringBuilder builder = new StringBuilder();
    for (String key: map.keySet()){
      Object item = map.get(key);
      builder.append("\n【参数】");
      builder.append(key);
      builder.append("======>");
      builder.append(item);
    }
    return builder.toString();
  }

  /**
   * Lowest layer: every category method ends here or in i or w, so the debug check here applies to
   * all of them.
   */
  public static void e(String message) {
    if (debug) {
      Log.e(TAG, message);
    }
  }

  public static void i(String message) {
    if (debug) {
      Log.i(TAG, message);
    }
  }

  public static void logAdError(String message) {
    if (adLog) {
      e("【广告】" + message);
    }
  }

  public static void logAdInfo(String message) {
    if (adLog) {
      i("【广告】" + message);
    }
  }

  public static void logBilling(String message) {
    if (billingLog) {
      i("【内购】" + message);
    }
  }

  public static void logConfig(String key, String value) {
    if (configLog) {
      i("【在线配置-" + key + "】" + value);
    }
  }

  public static void logEvent(String tag, String eventName) {
    if (eventLog) {
      // An empty event name is reported at error level instead of info; a null name throws before
      // anything is logged.
      if (eventName.isEmpty()) {
        e("【埋点-" + tag + "】错误！事件名为空！");
      } else {
        i("【埋点-" + tag + "】" + eventName);
      }
    }
  }

  public static void logLibError(String module, String message) {
    if (libLog) {
      e("【Lib】【" + module + "】" + message);
    }
  }

  public static void logLibInfo(String module, String message) {
    if (libLog) {
      i("【Lib】【" + module + "】" + message);
    }
  }

  public static void logLibWarn(String module, String message) {
    if (libLog) {
      w("【Lib】【" + module + "】" + message);
    }
  }

  public static void logSdkError(String message) {
    if (sdkLog) {
      e("【sdk】" + message);
    }
  }

  public static void logSdkInfo(String message) {
    if (sdkLog) {
      i("【sdk】" + message);
    }
  }

  public static void w(String message) {
    if (debug) {
      Log.w(TAG, message);
    }
  }

  /**
   * Overload that hands the throwable to Log.e so its stack trace is printed after the message.
   */
  public static void e(String message, Throwable t) {
    if (debug) {
      Log.e(TAG, message, t);
    }
  }

  /**
   * The third string is appended as the message text, exactly as message is in the two-argument
   * form.
   */
  public static void logLibError(String module, String abTest, Throwable t) {
    if (libLog) {
      e("【Lib】【" + module + "】" + abTest, t);
    }
  }

  public static void logEvent(String tag, String eventName, Map<String,Object> param) {
    if (eventLog) {
      if (eventName.isEmpty()) {
        // formatMap runs before e decides anything, but it checks debug and eventLog itself, so
        // parameters are only walked when they would actually be printed.
        e("【埋点-" + tag + "】错误！事件名为空！" + formatMap(param));
      } else {
        i("【埋点-" + tag + "】" + eventName + formatMap(param));
      }
    }
  }

  public static void logEvent(String tag, String eventName, Bundle param) {
    if (eventLog) {
      if (eventName.isEmpty()) {
        e("【埋点-" + tag + "】错误！事件名为空！" + formatBundle(param));
      } else {
        i("【埋点-" + tag + "】" + eventName + formatBundle(param));
      }
    }
  }

  public static boolean isDebug() {
    return debug;
  }

  public static void setAdLog(boolean adLog) {
    IxtafenLog.adLog = adLog;
  }

  public static void setBillingLog(boolean billingLog) {
    IxtafenLog.billingLog = billingLog;
  }

  public static void setConfigLog(boolean configLog) {
    IxtafenLog.configLog = configLog;
  }

  /**
   * The only switch that silences every category at once; category setters only narrow what debug
   * already allows.
   */
  public static void setDebug(boolean debug) {
    IxtafenLog.debug = debug;
  }

  public static void setEventLog(boolean eventLog) {
    IxtafenLog.eventLog = eventLog;
  }

  public static void setLibLog(boolean libLog) {
    IxtafenLog.libLog = libLog;
  }

  public static void setSdkLog(boolean sdkLog) {
    IxtafenLog.sdkLog = sdkLog;
  }
}
