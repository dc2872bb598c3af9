/*
 * Keeps the app's A/B test assignments and resolves configuration parameter values from them,
 * saving its maps as JSON through ConfigCache. init must run first: it records first-install and
 * current version data and reloads stored assignments, admin overrides and resolved-parameter
 * history. initConfig and addTest then give each eligible test a weighted random plan and notify
 * listeners. getString and the typed getters look a key up in a fixed order: admin overrides,
 * remembered values, fixed parameters, assigned tests, first plans of tests the user is not in,
 * then ConfigResolver, recording most answers in the shared maps. The event methods tag listed
 * events with the plan of each valid test before reporting them.
 */
package com.ixtafen.lib.config;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.callback.ConfigLoadListener;
import app.event.EventManager;
import com.ixtafen.lib.config.abtest.config.ABConfig;
import com.ixtafen.lib.config.abtest.config.ABFixed;
import com.ixtafen.lib.config.abtest.config.ABPlan;
import com.ixtafen.lib.config.abtest.config.ABTestConfig;
import com.ixtafen.lib.config.abtest.info.ABValueInfo;
import com.ixtafen.lib.config.abtest.info.ABValueInfoOld;
import com.ixtafen.lib.config.abtest.info.AppInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.safedk.android.utils.Logger;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

public class IxtafenABTest {

  /**
   * Application context used when reporting events; it is set only by the first init call, so
   * events reported before init pass a null context.
   */
  @SuppressLint("StaticFieldLeak")
  private static Context appContext;

  /**
   * Filled by loadVersionInfo; isNewUser and checkVersion compare its first and current version
   * codes.
   */
  private static final AppInfo appInfo = new AppInfo();
  /**
   * Test name to assigned info. Every change made by createValueInfo, putParameter and
   * resolveString is written back in full under LISTEN_ON_HISTORY.
   */
  private static final Map<String, ABValueInfo> valueInfos = new HashMap<>();
  /**
   * Parameter to the value ConfigResolver returned, with null kept as the "*#null#*" marker. Any
   * key in here blocks later tests that use it (checkNoConflict) and overrides plan 0 values in
   * findDefaultInfo.
   */
  private static final Map<String, String> parameterHistory = new HashMap<>();
  /**
   * Parameter to a remembered value. resolveString answers from it before looking at fixed entries
   * or tests. It is rebuilt at start from the loaded histories and from fixed config.
   */
  private static final Map<String, String> knownParameters = new HashMap<>();
  /**
   * Overrides written by putParameter and reloaded from LISTEN_ON_ADMIN; resolveString checks them
   * before anything else.
   */
  private static final Map<String, ABValueInfo> adminInfos = new HashMap<>();
  /**
   * Guarded by synchronizing on the list itself; addTest copies it before calling out.
   */
  private static final List<ConfigLoadListener> listeners = new ArrayList<>();
  private static final ABTestConfig testConfig = new ABTestConfig();
  private static final Gson gson = new Gson();
  /**
   * Set only after a config object has been applied; the String overload then ignores further
   * input.
   */
  private static boolean isInitConfigSuccess = false;
  private static final AtomicBoolean isInit = new AtomicBoolean(false);
  /**
   * Display letters for plan positions 0 to 15; planName switches to 1-based numbers beyond them.
   */
  private static final String[] PLANS = new String[]{
      "A", "B", "C", "D", "E", "F", "G", "H",
      "I", "J", "K", "L", "M", "N", "O", "P"
  };

  /**
   * Cache keys. The v2 history uses an older one-value-per-test format, which loadValueHistory
   * converts into the v3 map.
   */
  private static final String LISTEN_ON_HISTORY = "ab_test_ab_history_v3";
  private static final String LISTEN_ON_HISTORY_OLD = "ab_test_ab_history_v2";
  private static final String LISTEN_ON_ADMIN = "ab_test_admin_history";
  private static final String LISTEN_ON_PARAMETER = "ab_test_parameter_history";

  /**
   * 初始化AB测试组件
   *
   * @param context           上下文
   * @param defaultVerCodeNow 是否将当前版本号设置为初始版本号（仅当首次初始化组件时有效）
   */
  public static void init(Context context, boolean defaultVerCodeNow) {
    // getAndSet lets only the first call run the setup, even if init is called again.
    if (!isInit.getAndSet(true)) {
      appContext = context.getApplicationContext();
      // ConfigCache must be ready before the loaders below read from it. Value history loads
      // before admin history, so its values win in knownParameters, because rememberParameters
      // keeps the first value it sees.
      ConfigCache.init(context);
      loadVersionInfo(context, defaultVerCodeNow);
      loadValueHistory();
      loadAdminHistory();
      loadParameterHistory();

      int validCount = countValid();
      IxtafenLog.logSdkInfo("【ABTest】初始化成功:\n\t首次版本号:" + appInfo.firstVerCode
          + "\n\t首次版本名:" + appInfo.firstVerName
          + "\n\t首次日期:" + appInfo.firstDate
          + "\n\t首次时间:" + appInfo.firstTime
          + "\n\t当前版本号:" + appInfo.nowVerCode
          + "\n\t当前版本名:" + appInfo.nowVerName);

      // The summary log and the launch events are produced only when at least one stored test is
      // valid.
      if (validCount > 0) {
        int index = 1;
        StringBuilder builder = new StringBuilder("用户ABTest参与历史:有效次数(");
        builder.append(validCount).append(")");
        // Lists every stored test, valid or not, but only valid ones report a launch event. For
        // example, valid test "t" at position 1 reports {"t": "启动数_B"}.
        for (String key : valueInfos.keySet()) {
          ABValueInfo info = valueInfos.get(key);
          if (info != null) {
            String planStr = planName(info.position);
            builder.append("\n\t【").append(index).append("】");
            builder.append("【").append(key).append("】");
            builder.append("【方案").append(planStr).append("】");
            if (info.isValid()) {
              builder.append("【有效】");
              Map<String, Object> map = new HashMap<>();
              map.put(info.name, "启动数_" + planStr);
              reportEvent("ABTest", map);
            } else {
              builder.append("【无效】");
            }
            builder.append("\n").append(info.toParameterString());
            index++;
          }
        }
        logInfo(builder.toString());
      }
    }
  }

  /**
   * 解析JSON格式的在线配置
   */
  public static void initConfig(@Nullable String abTestConfig) {
    // A successful parse is applied only once. Null, empty or unparsable input leaves the flag
    // false, so a later call can still apply a config.
    if (isInitConfigSuccess) {
      return;
    }

    if (abTestConfig == null || abTestConfig.isEmpty()) {
      return;
    }
    //解析ABTest在线配置
    try {
      ABTestConfig config = gson.fromJson(abTestConfig, ABTestConfig.class);
      if (config != null) {
        initConfig(config);
      }
    } catch (Exception e) {
      logError("解析ABTest在线配置失败", e);
    }
  }

  /**
   * 初始化在线配置
   */
  public static void initConfig(ABTestConfig config) {
    // maxABSize is copied as given, while listenEvent is replaced only by a non-empty list.
    testConfig.maxABSize = config.maxABSize;
    if (config.listenEvent != null && !config.listenEvent.isEmpty()) {
      testConfig.listenEvent = config.listenEvent;
    }
    // Fixed entries replace any earlier entry with the same name. Their values go into
    // knownParameters with put, not rememberParameters, so they overwrite remembered values for
    // those keys.
    for (String key : config.fixed.keySet()) {
      ABFixed fixed = config.fixed.get(key);
      if (fixed != null) {
        testConfig.fixed.put(key, fixed);
        for (String parameter : fixed.parameterMap.keySet()) {
          String value = fixed.parameterMap.get(parameter);
          if (value != null) {
            knownParameters.put(parameter, value);
          }
        }
      }
    }
    // addTest rejects every config while init has not run, so init must come first for these tests
    // to be recorded.
    if (!config.abList.isEmpty()) {
      for (ABConfig abConfig : config.abList) {
        addTest(abConfig);
      }
    }
    logInfo("解析ABTest在线配置成功");
    isInitConfigSuccess = true;
  }

  /**
   * 固定参数值
   *
   * @param name      名称
   * @param parameter 参数表
   */
  public static void fixValue(@NonNull String name, @NonNull Map<String, String> parameter) {
    // Defaults to new users only: findFixedByParameter skips such entries once the first and
    // current version codes differ. The caller's map is stored as given.
    ABFixed abFixed = new ABFixed();
    abFixed.parameterMap = parameter;
    abFixed.isOnlyNew = true;
    testConfig.fixed.put(name, abFixed);
  }

  /**
   * 固定参数值
   *
   * @param name      名称
   * @param parameter 参数表
   */
  public static void fixValue(
      @NonNull String name, @NonNull Map<String, String> parameter, boolean onlyNew) {
    ABFixed abFixed = new ABFixed();
    abFixed.parameterMap = parameter;
    abFixed.isOnlyNew = onlyNew;
    testConfig.fixed.put(name, abFixed);
  }

  /**
   * 固定参数值
   *
   * @param name  名称
   * @param fixed 所有参数
   */
  public static void fixValue(@NonNull String name, @NonNull ABFixed fixed) {
    testConfig.fixed.put(name, fixed);
  }

  /**
   * 是否是新用户（首次版本号与当前版本号相同）
   */
  public static boolean isNewUser() {
    // When init ran with defaultVerCodeNow false on a first launch, firstVerCode is stored as 0,
    // so this stays false unless the current code is also 0.
    return appInfo.firstVerCode == appInfo.nowVerCode;
  }

  /**
   * 获取application里的所有AB测试项
   */
  public static List<ABValueInfo> getAllTest() {
    // A new list, but the infos in it are the same objects held in the map.
    return new ArrayList<>(valueInfos.values());
  }

  /**
   * 获取当前app类对象
   */
  @NonNull
  public static AppInfo getAppInfo() {
    return appInfo;
  }

  /**
   * 添加AB测试配置
   */
  public static boolean addTest(ABConfig abConfig) {
    // The guards run in order and any failure returns false without enrolling. The user is
    // enrolled only if init has run, the config passes check, the name is new, no fixed entry or
    // stored assignment exists for it, there is room, the version matches and no parameter
    // conflicts.
    if (!isInit()) {
      logWarning("请先调用初始化方法");
      return false;
    }

    if (abConfig == null) {
      return false;
    }

    abConfig.init();
    if (!abConfig.check()) {
      return false;
    }

    // A name already in abList is rejected before it is added again, so each test name appears
    // once.
    ABConfig oldConfig = testConfig.findTest(abConfig.name);
    if (oldConfig != null) {
      return false;
    }

    // The config joins abList before the enrollment checks. findDefaultInfo and appendAbParams
    // therefore still see tests the user is not in, and serve plan 0 for them.
    testConfig.abList.add(abConfig);

    // Any fixed entry under the test's name, or a stored assignment (often reloaded from history),
    // keeps the test from being assigned again.
    ABValueInfo fixed = findFixedInfo(abConfig.name);
    if (fixed != null) {
      return false;
    }

    ABValueInfo info = findValueInfo(abConfig.name);
    if (info != null) {
      return false;
    }
    // Only valid assignments count toward the cap; for example, maxABSize 3 with 3 valid tests
    // rejects a fourth.
    if (countValid() >= testConfig.maxABSize) {
      return false;
    }
    if (!checkVersion(abConfig)) {
      return false;
    }
    if (!checkNoConflict(abConfig)) {
      return false;
    }

    // createValueInfo both selects the plan and saves the history; rememberParameters then lets
    // resolveString answer these keys from knownParameters.
    info = createValueInfo(abConfig);
    rememberParameters(info);
    String planStr = planName(info.position);
    Map<String, Object> map = new HashMap<>();
    map.put(abConfig.name, "用户数_" + planStr);
    reportEvent("ABTest", map);
    logInfo("参与了测试【" + abConfig.name + "】【" + planStr + "】方案\n" + info.toParameterString());
    // The user property holds a single name, so it ends up as the test enrolled most recently,
    // e.g. "t_B".
    EventManager.setUserProperty("abtest", getPlanFullName(abConfig.name));
    // Listeners are called on a copy and outside the lock, so a callback may add or remove
    // listeners without disturbing the loop.
    List<ConfigLoadListener> snapshot;
    synchronized (listeners) {
      snapshot = new ArrayList<>(listeners);
    }
    for (ConfigLoadListener listener : snapshot) {
      listener.onConfigLoaded(info);
    }
    return true;
  }

  /**
   * Expects at least one plan with positive weight, so that selectPlanIndex yields a usable index
   * into getData().
   */
  @NonNull
  private static ABValueInfo createValueInfo(ABConfig testConfig) {
    int newPosition = selectPlanIndex(testConfig);
    ABValueInfo info = new ABValueInfo(testConfig.name, testConfig.desc);
    info.position = newPosition;
    info.isValid = true;
    Map<String, String> parameters = testConfig.getData().get(newPosition).parameter;
    for (String key : parameters.keySet()) {
      String value = parameters.get(key);
      // Null or empty plan values are not stored, so those keys fall through to later sources in
      // resolveString.
      if (value != null && !value.isEmpty()) {
        info.parameterMap.put(key, value);
      }
    }
    valueInfos.put(testConfig.name, info);
    ConfigCache.setString(LISTEN_ON_HISTORY, gson.toJson(valueInfos));
    return info;
  }

  /**
   * Picks a plan index with probability weight/total. Weights [1, 3] give total 4 and random 0..3:
   * 0 falls below the cumulative 1 (plan A), and 1 to 3 fall below 4 (plan B, 75%). A zero-weight
   * plan never adds to the cumulative sum, so random can never first fall below the sum at that
   * plan. -1 means nothing matched.
   */
  private static int selectPlanIndex(ABConfig testConfig) {
    //计算总权重
    int total = 0;
    //参与测试的分组
    for (ABPlan entry : testConfig.getData()) {
      int weight = entry.weight;
      total += weight;
    }

    //生成随机数
    int random = (int) (Math.random() * total);

    int newPosition = -1;
    int index = 0;
    int currentWeight = 0;
    for (ABPlan plan : testConfig.getData()) {
      if (plan.weight > 0) {
        currentWeight += plan.weight;
      }

      if (random < currentWeight) {
        newPosition = index;
        break;
      }

      index++;
    }
    return newPosition;
  }

  /**
   * With appVer 120, a user now on 125 who first installed 125 passes every mode except the
   * exact-version ones. A user who upgraded from 110 fails the only-new modes, because first and
   * current codes differ.
   */
  private static boolean checkVersion(ABConfig abConfig) {
    if (abConfig.getData() == null) {
      return false;
    }
    // An optional ctrl block adds its own check before the version rules.
    if (abConfig.ctrl != null && !abConfig.ctrl.check()) {
      return false;
    }

    if (abConfig.isOnlyNew) {
      if (abConfig.isOnlyEqualVer) {
        return appInfo.firstVerCode == appInfo.nowVerCode
            && appInfo.firstVerCode == abConfig.appVer;
      } else {
        return appInfo.firstVerCode == appInfo.nowVerCode
            && appInfo.firstVerCode >= abConfig.appVer;
      }
    } else {
      if (abConfig.isOnlyEqualVer) {
        return appInfo.nowVerCode == abConfig.appVer;
      } else {
        return appInfo.nowVerCode >= abConfig.appVer;
      }
    }
  }

  public static boolean isInit() {
    return isInit.get();
  }

  /**
   * 检查是否可以进行AB测试
   */
  public static boolean canTest(String abName) {
    // Invalid entries, such as fixed, default or createInvalidABTest ones, report false even
    // though they are stored.
    ABValueInfo info = findValueInfo(abName);
    return info != null && info.isValid();
  }

  /**
   * 制作位置无效的ABTest
   *
   * @param abName ABTest名称
   * @param values 参数值的集合
   * @return 位置无效的ABTest对象
   */
  public static ABValueInfo createInvalidABTest(String abName, List<String> values) {
    // An existing entry is returned unchanged, valid or not.
    ABValueInfo abValueInfo = findValueInfo(abName);
    if (abValueInfo == null) {
      // Builds a throwaway config with one equal-weight plan per value, each mapping abName to
      // that value, and picks one at random. The config is not added to abList, and no events or
      // listeners fire.
      ABConfig initError = new ABConfig();
      initError.name = abName;
      List<ABPlan> list = new ArrayList<>();
      for (int i = 0; i < values.size(); i++) {
        ABPlan plan = new ABPlan();
        Map<String, String> parameter = new HashMap<>();
        parameter.put(abName, values.get(i));
        plan.weight = 1;
        plan.parameter = parameter;
        list.add(plan);
      }
      initError.setData(list);
      ABValueInfo info = createValueInfo(initError);
      // createValueInfo already saved the history while the entry was still valid, so it is saved
      // again after the flag is cleared.
      info.isValid = false;
      ConfigCache.setString(LISTEN_ON_HISTORY, gson.toJson(valueInfos));
      return info;
    }
    return abValueInfo;
  }

  public static void addOnABTestListener(@Nullable ConfigLoadListener listener) {
    synchronized (listeners) {
      // Removing first keeps a single entry per listener and moves a re-added listener to the end.
      listeners.remove(listener);
      listeners.add(listener);
    }
  }

  public static void removeOnABTestListener(@NonNull ConfigLoadListener listener) {
    synchronized (listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * 0 gives "A", 15 gives "P", 16 gives "17", and any negative position gives "A", so invalid
   * entries share plan A's name.
   */
  static String planName(int position) {
    if (position > -1 && position < PLANS.length) {
      return PLANS[position];
    } else if (position < 0) {
      return "A";
    } else {
      return position + 1 + "";
    }
  }

  private static int countValid() {
    int count = 0;
    for (ABValueInfo info : valueInfos.values()) {
      if (info.isValid()) {
        count++;
      }
    }
    return count;
  }

  private static boolean checkNoConflict(ABConfig abConfig) {
    // Each parameter of each plan is checked against three sources: fixed entries that apply to
    // this user, existing assignments, and values already resolved through ConfigResolver. Any hit
    // rejects the test, so no key is ever served by two of them.
    boolean conflict = false;
    if (abConfig.getData() == null) {
      return false;
    }
    //参与测试的分组
    for (ABPlan data : abConfig.getData()) {
      Map<String, String> parameter = data.parameter;
      for (String key : parameter.keySet()) {
        ABValueInfo fixed = findFixedByParameter(key);
        if (fixed != null) {
          conflict = true;
        }
        ABValueInfo info = findByParameter(key);
        if (info != null) {
          conflict = true;
        }
        if (parameterHistory.containsKey(key)) {
          conflict = true;
        }
      }
    }
    return !conflict;
  }

  /**
   * Null when no fixed entry exists or its map is empty. For new-user-only entries, a stored
   * assignment under the same name is returned if present. Otherwise an invalid, position -1 entry
   * that shares the fixed map is built.
   */
  @Nullable
  private static ABValueInfo findFixedInfo(String name) {
    ABFixed fixedParmas = testConfig.getFixed(name);
    if (fixedParmas == null || fixedParmas.parameterMap.isEmpty()) {
      return null;
    }
    if (fixedParmas.isOnlyNew) {
      ABValueInfo info = findValueInfo(name);
      if (info != null) {
        return info;
      }
    }
    ABValueInfo info = new ABValueInfo(name, fixedParmas.desc);
    info.position = -1;
    info.isValid = false;
    info.parameterMap = fixedParmas.parameterMap;
    return info;
  }

  /**
   * Entries are visited in HashMap order, so when two fixed entries share a parameter, the one
   * returned is not set by insertion order.
   */
  @Nullable
  private static ABValueInfo findFixedByParameter(String parameter) {
    for (String name : testConfig.fixed.keySet()) {
      ABFixed fixed = testConfig.fixed.get(name);
      if (fixed == null || fixed.parameterMap.isEmpty()) {
        continue;
      }

      if (fixed.isOnlyNew && !isNewUser()) {
        continue;
      }

      if (fixed.parameterMap.containsKey(parameter)) {
        ABValueInfo info = new ABValueInfo(name, fixed.desc);
        info.position = -1;
        info.isValid = false;
        info.parameterMap = fixed.parameterMap;
        return info;
      }
    }
    return null;
  }

  /**
   * Searches every stored entry, valid or invalid, including admin entries that putParameter
   * copied in.
   */
  @Nullable
  private static ABValueInfo findByParameter(String parameter) {
    for (String key : valueInfos.keySet()) {
      ABValueInfo valueInfo = valueInfos.get(key);
      if (valueInfo != null) {
        if (valueInfo.parameterMap.containsKey(parameter)) {
          return valueInfo;
        }
      }
    }
    return null;
  }

  /**
   * For tests in abList that the user is not validly in, serves plan 0. A value held in
   * parameterHistory replaces plan 0's value, and the write goes into plan 0's own map.
   */
  @Nullable
  private static ABValueInfo findDefaultInfo(String parameter) {
    for (ABConfig config : testConfig.abList) {
      if (config == null) {
        continue;
      }
      if (!canTest(config.name)) {
        if (config.getData() == null || config.getData().size() <= 0) {
          continue;
        }

        ABPlan plan = config.getData().get(0);
        if (plan.parameter.containsKey(parameter)) {
          Map<String, String> map = plan.parameter;
          if (parameterHistory.containsKey(parameter)) {
            map.put(parameter, parameterHistory.get(parameter));
          }
          ABValueInfo info = new ABValueInfo(config.name, config.desc);
          info.position = -1;
          info.isValid = false;
          info.parameterMap = map;
          return info;
        }
      }
    }
    return null;
  }

  /**
   * A missing or invalid test reports "A", the same as plan 0.
   */
  public static String getPlanName(String abName) {
    ABValueInfo abValueInfo = findValueInfo(abName);
    if (abValueInfo != null && abValueInfo.isValid()) {
      return planName(abValueInfo.position);
    }
    return planName(-1);
  }

  public static String getPlanFullName(String abName) {
    ABValueInfo abValueInfo = findValueInfo(abName);
    if (abValueInfo != null && abValueInfo.isValid()) {
      return abName + "_" + planName(abValueInfo.position);
    }
    return abName + "_" + planName(-1);
  }

  /**
   * Keys are copied first, so the loop neither sees nor re-tags the keys it adds. For example,
   * {"data": "click"} with valid test "t" on plan B gains "data_AB_t": "click_B".
   */
  private static void appendAbParams(Map<String, Object> params) {
    //加入所有测试信息
    List<String> originalKeys = new ArrayList<>(params.keySet());
    for (ABConfig config : testConfig.abList) {
      if (config == null) {
        continue;
      }
      for (String key : originalKeys) {
        Object value = params.get(key);
        if (value != null) {
          ABValueInfo abValueInfo = findValueInfo(config.name);
          if (abValueInfo != null && abValueInfo.isValid()) {
            String planName = getPlanName(abValueInfo.name);
            params.put(key + "_AB_" + abValueInfo.name, value + "_" + planName);
          }
        }
      }
    }
  }

  /**
   * Despite the name, this overload reports the event through event().
   */
  public static void updateEvent(String eventId, String eventLabel) {
    Map<String, Object> params = new HashMap<>();
    params.put("data", eventLabel);
    event(eventId, params);
  }

  public static void event(String eventId, String eventLabel) {
    Map<String, Object> params = new HashMap<>();
    params.put("data", eventLabel);
    event(eventId, params);
  }

  /**
   * Only tags the caller's map in place; unlike event, it does not report anything.
   */
  public static void updateEvent(String eventId, Map<String, Object> eventParams) {
    if (testConfig.listenEvent != null && testConfig.listenEvent.contains(eventId)) {
      appendAbParams(eventParams);
    }
  }

  public static void event(String eventId, Map<String, Object> eventParams) {
    if (testConfig.listenEvent != null && testConfig.listenEvent.contains(eventId)) {
      appendAbParams(eventParams);
    }
    reportEvent(eventId, eventParams);
  }

  private static void reportEvent(String eventId, Map<String, Object> eventParams) {
    EventManager.logUmengEvent(appContext, eventId, eventParams);
  }

  @Nullable
  private static ABValueInfo findValueInfo(String name) {
    if (valueInfos.containsKey(name)) {
      return valueInfos.get(name);
    }
    return null;
  }

  private static ABValueInfo findAdminByParameter(String parameter) {
    for (String key : adminInfos.keySet()) {
      ABValueInfo valueInfo = adminInfos.get(key);
      if (valueInfo != null) {
        if (!valueInfo.parameterMap.isEmpty()) {
          if (valueInfo.parameterMap.containsKey(parameter)) {
            return valueInfo;
          }
        }
      }
    }
    return null;
  }

  /**
   * A valid assignment keeps its plan and has just this parameter overwritten. In any other case,
   * a new entry replaces whatever was stored under abName. Null is saved as the "*#null#*" marker,
   * which nullIfSentinel turns back into null. The entry is written to both adminInfos and
   * valueInfos, and both are saved.
   */
  static void putParameter(String abName, String parameter, @Nullable String value) {
    ABValueInfo info = findValueInfo(abName);
    if (info != null && info.isValid()) {
      info.parameterMap.put(parameter, value == null ? "*#null#*" : value);
    } else {
      info = new ABValueInfo(abName, "");
      info.parameterMap.put(parameter, value == null ? "*#null#*" : value);
    }
    adminInfos.put(info.name, info);
    ConfigCache.setString(LISTEN_ON_ADMIN, gson.toJson(adminInfos));
    valueInfos.put(info.name, info);
    ConfigCache.setString(LISTEN_ON_HISTORY, gson.toJson(valueInfos));
    rememberParameters(info);
  }

  public static boolean getBoolean(@NonNull String key, boolean def) {
    // The default travels as a string, so an absent key parses back to def. Boolean.parseBoolean
    // does not throw: anything other than "true" (any case) gives false, e.g. "yes" gives false.
    String value = getString(key, String.valueOf(def));
    if (value != null && !value.isEmpty()) {
      try {
        return Boolean.parseBoolean(value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return def;
  }

  public static long getLong(@NonNull String key, long def) {
    // A null result (the null marker) or unparsable text such as "abc" falls back to def.
    String value = getString(key, String.valueOf(def));
    if (value != null && !value.isEmpty()) {
      try {
        return Long.parseLong(value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return def;
  }

  public static int getInt(@NonNull String key, int def) {
    String value = getString(key, String.valueOf(def));
    if (value != null && !value.isEmpty()) {
      try {
        return Integer.parseInt(value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return def;
  }

  public static float getFloat(@NonNull String key, float def) {
    String value = getString(key, String.valueOf(def));
    if (value != null && !value.isEmpty()) {
      try {
        return Float.parseFloat(value);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return def;
  }

  /**
   * The default is null, so a missing key or a malformed JSON value both give null.
   */
  @Nullable
  public static <T> T getFormJson(@NonNull String key, Type type) {
    String value = getString(key, null);
    if (value != null && !value.isEmpty()) {
      try {
        return gson.fromJson(value, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Nullable
  public static <T> T getFormJson(@NonNull String key, Class<T> type) {
    String value = getString(key, null);
    if (value != null && !value.isEmpty()) {
      try {
        return gson.fromJson(value, type);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * The date is formatted in a fixed Hong Kong time zone with pattern yyyy-MM-dd, so the stored
   * first date does not depend on the device's zone.
   */
  private static String todayDateString() {
    Date date = new Date();
    SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH);
    df.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
    df.applyPattern("yyyy-MM-dd");
    return df.format(date);
  }

  public static boolean isInitConfigSuccess() {
    return isInitConfigSuccess;
  }

  public static void setChannel(String channel) {
    appInfo.channel = channel;
  }

  /**
   * Targets an activity by class name inside the calling app's own package. FLAG_ACTIVITY_NEW_TASK
   * lets a non-activity context start it.
   */
  public static void showAdminActivity(Context context) {
    ComponentName componentName = new ComponentName(
        context.getPackageName(), "com.ixtafen.abtest.activity.ABTestActivity");
    Intent intent = new Intent();
    intent.setData(Uri.parse("ew://abtest.example/main?token=ADMIN_TOKEN_PLACEHOLDER"));
    intent.setComponent(componentName);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(context, intent);
  }

  /**
   * 经SafeDK记录后启动Activity
   */
  public static void startActivity(Context context, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
    // A null intent is ignored after the log line.
    if (intent == null) {
      return;
    }
    context.startActivity(intent);
  }

  /**
   * Applies only to later addTest calls; tests already assigned stay as they are.
   */
  public static void setMaxABSize(int maxABSize) {
    testConfig.maxABSize = maxABSize;
  }

  /**
   * A null list turns tagging off, since event and updateEvent check for null.
   */
  public static void setListenEvent(List<String> listenEvent) {
    testConfig.listenEvent = listenEvent;
  }

  @Nullable
  public static String getString(@NonNull String key, @Nullable String defaultValue) {
    return resolveString(key, defaultValue);
  }

  @Nullable
  private static String nullIfSentinel(String value) {
    return "*#null#*".equals(value) ? null : value;
  }

  /**
   * Sources are tried in priority order and the first hit wins. For example, if knownParameters
   * holds "k" as "5", then getString("k", "1") returns "5" and no fixed entry or test is
   * consulted.
   */
  @Nullable
  private static String resolveString(@NonNull String key, @Nullable String defaultValue) {
    // Admin overrides are checked first and answered without recording anything.
    ABValueInfo servedAdmin = findAdminByParameter(key);
    if (servedAdmin != null) {
      return nullIfSentinel(servedAdmin.parameterMap.get(key));
    }
    // A non-empty remembered value is returned. An empty one is replaced by the caller's default
    // (the marker when null), and that default is returned.
    if (knownParameters.containsKey(key)) {
      String known = knownParameters.get(key);
      if (known != null && !known.isEmpty()) {
        return nullIfSentinel(known);
      }
      knownParameters.put(key, defaultValue == null ? "*#null#*" : defaultValue);
      ConfigCache.setString(LISTEN_ON_PARAMETER, gson.toJson(parameterHistory));
      return defaultValue;
    }
    // A fixed entry that applies to this user is stored as an invalid entry and remembered, so the
    // next lookup of this key stops at knownParameters.
    ABValueInfo servedFixed = findFixedByParameter(key);
    if (servedFixed != null) {
      valueInfos.put(servedFixed.name, servedFixed);
      ConfigCache.setString(LISTEN_ON_HISTORY, gson.toJson(valueInfos));
      rememberParameters(servedFixed);
      return nullIfSentinel(servedFixed.parameterMap.get(key));
    }
    // Parameters of assigned tests, valid or not, are remembered as they are served.
    ABValueInfo servedAb = findByParameter(key);
    if (servedAb != null) {
      rememberParameters(servedAb);
      return nullIfSentinel(servedAb.parameterMap.get(key));
    }
    // Plan 0 of a test the user is not in is stored as an invalid entry and remembered.
    ABValueInfo servedDefault = findDefaultInfo(key);
    if (servedDefault != null) {
      valueInfos.put(servedDefault.name, servedDefault);
      ConfigCache.setString(LISTEN_ON_HISTORY, gson.toJson(valueInfos));
      rememberParameters(servedDefault);
      return nullIfSentinel(servedDefault.parameterMap.get(key));
    }
    // Only this path records into parameterHistory. That later blocks new tests using the key and
    // overrides plan 0 values in findDefaultInfo.
    String fresh = ConfigResolver.resolve(key, defaultValue);
    synchronized (parameterHistory) {
      parameterHistory.put(key, fresh == null ? "*#null#*" : fresh);
      ConfigCache.setString(LISTEN_ON_PARAMETER, gson.toJson(parameterHistory));
    }
    return fresh;
  }

  private static void loadValueHistory() {
    String value = ConfigCache.getString(LISTEN_ON_HISTORY, null);
    if (value != null && !value.isEmpty()) {
      try {
        Map<String, ABValueInfo> map =
            gson.fromJson(value,
                new TypeToken<Map<String, ABValueInfo>>() {}.getType());
        if (map != null) {
          for (String key : map.keySet()) {
            ABValueInfo valueInfo = map.get(key);
            if (valueInfo != null) {
              valueInfos.put(key, valueInfo);
              rememberParameters(valueInfo);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Old v2 entries become one-parameter entries keyed by the test name. They are valid when
    // their position is 0 or more, they overwrite any v3 entry with the same name, and the merged
    // map is written back under the v3 key.
    value = ConfigCache.getString(LISTEN_ON_HISTORY_OLD, null);
    if (value != null && !value.isEmpty()) {
      try {
        Map<String, ABValueInfoOld> map =
            gson.fromJson(value, new TypeToken<Map<String, ABValueInfoOld>>() {}.getType());
        if (map != null) {
          for (String key : map.keySet()) {
            ABValueInfoOld valueInfo = map.get(key);
            if (valueInfo != null) {
              ABValueInfo info = new ABValueInfo(key, "");
              info.position = valueInfo.position;
              info.isValid = info.position >= 0;
              info.parameterMap.put(key, valueInfo.value);
              valueInfos.put(key, info);
              rememberParameters(info);
            }
          }
          ConfigCache.setString(LISTEN_ON_HISTORY, gson.toJson(valueInfos));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static void loadAdminHistory() {
    String value = ConfigCache.getString(LISTEN_ON_ADMIN, null);
    // A parse failure only prints the stack trace, leaving adminInfos empty; overrides are also
    // remembered into knownParameters.
    if (value != null && !value.isEmpty()) {
      try {
        Map<String, ABValueInfo> map =
            gson.fromJson(value,
                new TypeToken<Map<String, ABValueInfo>>() {}.getType());
        if (map != null) {
          for (String key : map.keySet()) {
            ABValueInfo valueInfo = map.get(key);
            if (valueInfo != null) {
              adminInfos.put(key, valueInfo);
              rememberParameters(valueInfo);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private static void loadParameterHistory() {
    String value = ConfigCache.getString(LISTEN_ON_PARAMETER, null);
    if (value != null && !value.isEmpty()) {
      try {
        Map<String, String> map =
            gson.fromJson(value, new TypeToken<Map<String, String>>() {}.getType());
        if (map != null) {
          for (String key : map.keySet()) {
            String parameter = map.get(key);
            // Null values are skipped. These values do not go into knownParameters.
            if (parameter != null) {
              parameterHistory.put(key, parameter);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * First value wins: a parameter already known keeps its value, and null values are ignored.
   */
  private static void rememberParameters(ABValueInfo info) {
    Map<String, String> parameterMap = info.parameterMap;
    for (String parameter : parameterMap.keySet()) {
      String value = parameterMap.get(parameter);
      if (value != null
          && !knownParameters.containsKey(parameter)) {
        knownParameters.put(parameter, value);
      }
    }
  }

  /**
   * If the package lookup fails, the current version fields keep whatever AppInfo holds.
   */
  private static void loadVersionInfo(Context context, boolean defaultVerCodeNow) {
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      appInfo.nowVerCode = packageInfo.versionCode;
      appInfo.nowVerName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    long curTime = System.currentTimeMillis();
    String curDate = todayDateString();

    int firstVerCode = ConfigCache.getInt("ab_test_first_version_code", 0);
    String firstVerName = ConfigCache.getString("ab_test_first_version_name", "");
    String firstDate = ConfigCache.getString("ab_test_first_date", "");
    long firstTime = ConfigCache.getLong("ab_test_first_time", 0L);

    // A stored code of 0 or less is treated as a first run. With defaultVerCodeNow, the current
    // version becomes the first version, e.g. 30, and a later launch on 31 is no longer a new
    // user. Without it the code stays 0, so this block runs again at every init and rewrites the
    // first date and time.
    if (firstVerCode <= 0) {
      firstVerCode = defaultVerCodeNow ? appInfo.nowVerCode : firstVerCode;
      firstVerName = defaultVerCodeNow ? appInfo.nowVerName : firstVerName;
      firstDate = curDate;
      firstTime = curTime;
      ConfigCache.setInt("ab_test_first_version_code", firstVerCode);
      ConfigCache.setString("ab_test_first_version_name", firstVerName);
      ConfigCache.setString("ab_test_first_date", firstDate);
      ConfigCache.setLong("ab_test_first_time", firstTime);
    }

    appInfo.firstVerCode = firstVerCode;
    appInfo.firstVerName = firstVerName;
    appInfo.firstDate = firstDate;
    appInfo.firstTime = firstTime;
  }

  /**
   * Warnings are written at error level.
   */
  private static void logWarning(String content) {
    IxtafenLog.e("【ABTest】" + content);
  }

  private static void logError(String content, Exception e) {
    IxtafenLog.e("【ABTest】" + content, e);
  }

  private static void logInfo(String content) {
    IxtafenLog.i("【ABTest】" + content);
  }

}
