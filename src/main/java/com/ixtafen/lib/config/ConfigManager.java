/*
 * Front door for reading online config values. A lookup goes through IxtafenABTest once it reports
 * init, or otherwise through ConfigResolver, and each result is logged with a source label and, in
 * debug builds, recorded in a ConfigRecorder. init runs its body once per process: it starts the
 * Umeng, Firebase and Huawei config clients according to their feature flags with one shared
 * callback, then initializes IxtafenABTest. In debug builds it also registers a console service,
 * plugins and a log switch. Source updates reach DefaultCallback, which forwards them to listener
 * when it is non-null.
 */
package com.ixtafen.lib.config;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.log.IxtafenLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import configrecord.ConfigRecorder;
import features.FeatureFlags;
import app.sdk.ActivityProvider;
import util.ClassFinder;

/**
 * 在线配置读取入口，按配置来源取值并记录到控制台
 */
public class ConfigManager {

  public interface Callback {
    void onUpdate( boolean netWorkHasError );
  }


  private final static ConfigRecorder recorder = new ConfigRecorder();
  /**
   * getCache returns this map itself, so callers share it and can change it.
   */
  private final static Map<String, String> overrides = new HashMap<>();

  /**
   * Guards init so that its body runs at most once, even if init is called again.
   */
  private final static AtomicBoolean initialized = new AtomicBoolean(false);
  @Nullable
  private static Callback listener;

  public static ConfigRecorder getRecorder() {
    return recorder;
  }

  public static Map<String, String> getCache() {
    return overrides;
  }


  @Nullable
  public static String getString(@NonNull String key, @Nullable String defValue) {
    return getValue(key, defValue);
  }

  public static int getInt(@NonNull String key, int defValue) {
    // The default is passed as decimal text. For defValue 5, a missing key returns "5", which
    // parses back to 5; a non-numeric value such as "abc" is caught and also yields defValue.
    String value = getString(key, defValue + "");
    if (value == null || value.isEmpty()) return defValue;
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return defValue;
  }

  /**
   * Maps the config mode to the display label used in log lines; a mode not listed gives "未知".
   */
  private static String getSourceName() {
    String sourceName=ActivityProvider.getConfigMode();
    if (Objects.equals(sourceName, "foreach")){
      return "自动遍历";
    }else if (Objects.equals(sourceName, "firebase")){
      return "Firebase";
    }else if (Objects.equals(sourceName, "umeng")){
      return "友盟";
    }else if (sourceName.equals("huawei")){
      return "华为";
    }else if (sourceName.equals("qixun")){
      return "奇讯";
    }
    return "未知";
  }

  @Nullable
  private static String getValue(@NonNull String key, @Nullable String defValue) {
    String value;
    // Once IxtafenABTest reports init, every key is read through it; before that, values come
    // straight from ConfigResolver.
    if (IxtafenABTest.isInit()) {
      // Loads the ABTest config before the lookup so IxtafenABTest has its plans.
      initAbTestConfig();
      value = IxtafenABTest.getString(key, defValue);
    } else {
     value = ConfigResolver.resolve(key, defValue);
    }
    // The console password key is masked: a non-null value is logged and recorded as asterisks,
    // while null stays null, so this method never logs or records the real password.
    if(!key.equals("IxtafenConsolePassword"))
    {
      IxtafenLog.logConfig(getSourceName(), key + "=====>" + value);
      recordValue(key, defValue, value);
    }else{
      String tmpValue=null;
      if (value!=null){
        tmpValue="***********";
      }
      IxtafenLog.logConfig(getSourceName(), key + "=====>" + tmpValue);
      recordValue(key, defValue, tmpValue);
    }

    return value;
  }

  public static void init(Context context, boolean firebaseDebug) {
    // getAndSet reads and sets the flag atomically, so a repeated or concurrent call skips the
    // body after the first one.
    if (!initialized.getAndSet(true)) {

      ActivityProvider.init(context);

      SdkLocalConfig config=ActivityProvider.getLocalConfig();

      // Umeng starts only when the local config allows it, while Firebase and Huawei below depend
      // only on their feature flags.
      if (config.canInitConfig()){
        if (FeatureFlags.hasUmeng()) {
          onlineconfig.UmengConfig.init(defaultCallback);
        }
      }


      if (FeatureFlags.hasFirebase()) {
        // Firebase receives ActivityProvider.isDebug(); the firebaseDebug argument reaches only
        // IxtafenABTest.init.
        onlineconfig.FirebaseConfig.init(ActivityProvider.isDebug(), defaultCallback);
      }

      if (FeatureFlags.hasHuawei()) {
        onlineconfig.HuaweiConfig.init(ActivityProvider.isDebug(), defaultCallback);

      }

      IxtafenABTest.init(context,firebaseDebug);

      if (ActivityProvider.isDebug()) {
        IxtafenConsole.registerService("config", new ConfigServiceImp());

        // Plugins are looked up by class name and registered only when ClassFinder returns a
        // class.
        Class<?> configPlugin = ClassFinder.findClass("com.ixtafen.lib.ui.config.IIxtafenConfigActivity");
        if (configPlugin != null) {
          IxtafenConsole.registerPlugin("在线配置", R.drawable.ixtafen_config_plugin_icon, configPlugin);
        }
        //在线配置 ABtest 插件
        Class<?> abTestPlugin = ClassFinder.findClass("com.ixtafen.lib.ui.config.IABTestActivity");
        if (abTestPlugin != null) {
          IxtafenConsole.registerPlugin("ABTest", 0, abTestPlugin);
        }

        IxtafenConsole.registerSwitch("在线配置日志", new SwitchCallback() {
          @Override
          public boolean onGet() {
            return ActivityProvider.getLocalConfig().getLogCatConfig().isConfigLogEnabled();
          }

          @Override
          public void onChange(boolean value) {
            // Applies the new setting to logging at once and saves it in the local config, so
            // onGet returns the new value later.
            IxtafenLog.setConfigLog(value);
            SdkLocalConfig config=ActivityProvider.getLocalConfig();
            config.getLogCatConfig().setConfigLogEnabled(value);
            config.saveToAdmin();
          }
        });
      }
    }
  }


  /**
   * Reports the configured source to the console. State 1 means the source's flag is present;
   * state 2 plus a tip means the chosen source is missing. foreach gives 0 when none of the qixun,
   * umeng or firebase flags is set, and any other mode leaves the state unset.
   */
  private static class ConfigServiceImp implements ServiceImp {

    @NonNull
    @Override
    public ServiceStatus onGetStatus() {
      ServiceStatus status=new ServiceStatus();
      String sourceName=ActivityProvider.getConfigMode();
      status.setName("在线配置");
      if (Objects.equals(sourceName, "foreach")){
        status.setContent("自动(奇讯|友盟|Firebase|Huawei)");
        if (FeatureFlags.hasQixun() || FeatureFlags.hasUmeng() || FeatureFlags.hasFirebase()){
          status.setState(1);
        }else {
          status.setState(0);
        }
      }else if (Objects.equals(sourceName, "qixun")){
        status.setContent("奇讯");
        if (FeatureFlags.hasQixun()){
          status.setState(1);
        }else {
          status.setState(2);
          status.setTip("未接入奇讯，请检查");
        }
      }else if (Objects.equals(sourceName, "umeng")){
        status.setContent("友盟");
        if (FeatureFlags.hasUmeng()){
          status.setState(1);
        }else {
          status.setState(2);
          status.setTip("未接入友盟在线参数，请检查");
        }
      }else if (Objects.equals(sourceName, "firebase")){
        status.setContent("Firebase");
        if (FeatureFlags.hasFirebase()){
          status.setState(1);
        }else {
          status.setState(2);
          status.setTip("未接入Firebase在线参数，请检查");
        }
      }else if (Objects.equals(sourceName, "huawei")){
        status.setContent("Huawei");
        if (FeatureFlags.hasHuawei()){
          status.setState(1);
        }else {
          status.setState(2);
          status.setTip("未接入Huawei在线参数，请检查");
        }
      }
      return status;
    }
  }

  /**
   * 将配置来源的更新转发给 listener
   */
  public static class DefaultCallback implements Callback {

    private final long createdAt = System.currentTimeMillis();

    @Override
    public void onUpdate(boolean netHasError) {
      if (listener != null) {
        listener.onUpdate(netHasError);
      }

    }
  }

  @Nullable
  private final static Callback defaultCallback = new DefaultCallback();

  private static void initAbTestConfig() {
    // Runs until IxtafenABTest reports success, so a failed config load is tried again on the next
    // lookup.
    if (!IxtafenABTest.isInitConfigSuccess()) {
      // Reads through ConfigResolver rather than getValue, because getValue would call this method
      // again while IxtafenABTest is initialized.
      String config = ConfigResolver.resolve("ABTest", null);
      IxtafenABTest.initConfig(config);
      recordValue("ABTest", null, config);
    }
  }



  /**
   * Records only in debug builds, so release builds keep no history of lookups.
   */
  private static void recordValue(@NonNull String key, @Nullable String defValue, @Nullable String value) {
    if (ActivityProvider.isDebug()) {
		  recorder.record(key, value);
    }
  }
}
