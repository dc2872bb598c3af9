/*
 * Routes app analytics events to several trackers and, in debug builds, keeps a persisted record
 * of them. init runs once: it sets up ActivityProvider, restores the saved record and, when the
 * local config allows reporting, starts Umeng pre-init and YF data tracking, plus initEvent (Umeng
 * push and Adjust) outside China; in debug it also registers console services, plugins, a switch,
 * a launcher callback and a check list. The logEvent, logEventMap, logAdEvent, logPayEvent and
 * logPurchase entry points convert input to a map and merge global params the event does not
 * already set. The result then passes through dispatchEvent and sendEvent to the YF data tracker.
 * Firebase and Umeng events take separate paths run on AsyncRunner, and the activity hooks resume
 * and pause Umeng and Adjust when reporting is allowed.
 */
package app.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.CheckImp;
import com.ixtafen.lib.console.imp.LauncherCallback;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.event.R;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.event.utils.CheckListUtil;
import com.ixtafen.lib.event.utils.EventCheckUtil;
import com.ixtafen.lib.log.IxtafenLog;

import features.FeatureFlags;
import util.AsyncRunner;
import util.ClassFinder;
import util.GsonProvider;
import prefs.PrefsStore;
import analytics.AdjustTracker;
import analytics.FirebaseTracker;
import analytics.UmengTracker;
import analytics.YFDataTracker;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 事件管理类。用于管理封装的事件回调。
 */
@SuppressWarnings("unused")
public class EventManager {

    /**
     * 全局附加参数Map
     */
    private static final Map<String, Object> globalParams = new HashMap<>();

    /**
     * 用户属性Map
     */
    private static final Map<String, Object> userProperties = new HashMap<>();
    /**
     * Debug-only event record. loadCollectInfo replaces it when the stored copy has the current
     * version, recordEvent appends to it, and it is written to PrefsStore under
     * "ixtafen_event_collect" after each change.
     */
    private static CollectEventInfo collectInfo = new CollectEventInfo();

    /**
     * 标记sdk是否已经初始化完毕
     */
    private static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);
    /**
     * 标记event是否已经初始化完毕
     */
    private static final AtomicBoolean eventInitialized = new AtomicBoolean(false);

    /**
     * 初始化Umeng（基础）
     *
     * @param activity 上下文
     */
    private static void initUmengBasic(@NonNull Context activity) {
        if (FeatureFlags.hasUmeng()) {
            // A null or empty Umeng key logs an SDK error and returns, so preInit is never called
            // with a blank key.
            if (ActivityProvider.getLocalConfig().getUmengKey() == null || ActivityProvider.getLocalConfig().getUmengKey().isEmpty()) {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
                return;
            }
            UmengTracker.preInit(activity, ActivityProvider.getLocalConfig().getUmengKey(), ActivityProvider.getLocalConfig().getChannel());
        }

    }

    /**
     * 设置全局附加参数，之后的事件都会带上（null 移除）
     *
     * @param name  参数名称
     * @param value 参数值
     */
    public static void setGlobalParam(@NonNull String name, @Nullable Object value) {
        // Locks the map itself because logEventMapInternal reads it under the same lock; the
        // class-level synchronized on other methods is a different monitor, and this method does
        // not take it.
        synchronized (globalParams) {
            // A null value removes the key, so setGlobalParam("a", null) after setGlobalParam("a",
            // 1) stops adding "a" to later events.
            if (value == null) {
                globalParams.remove(name);
            } else {
                globalParams.put(name, value);
            }
        }
    }

    /**
     * 设置用户属性（一帆埋点）
     *
     * @param name  属性名称
     * @param value 属性值
     */
    public static void setUserProperty(@NonNull String name, @Nullable Object value) {
        // A null value is dropped without any effect; unlike setGlobalParam it does not remove a
        // previously set property.
        if (value == null) {
            return;
        }
        // With the YF data flag off the property is neither sent nor logged.
        if (FeatureFlags.hasYFData()) {
            Map<String, Object> map = new HashMap<>();
            map.put(name, value);
            YFDataTracker.setUserProperties(map);
            IxtafenLog.i("【设置用户属性】" + "key=" + name + ",value=" + value);
        }
    }

    /**
     * 设置用户属性（一帆埋点，once）
     *
     * @param name  属性名称
     * @param value 属性值
     */
    public static void setUserPropertyOnce(@NonNull String name, @Nullable Object value) {
        if (value == null) {
            return;
        }

        // Same null and flag handling as setUserProperty, but the single-entry map goes to
        // setUserPropertiesOnce.
        if (FeatureFlags.hasYFData()) {
            Map<String, Object> map = new HashMap<>();
            map.put(name, value);
            YFDataTracker.setUserPropertiesOnce(map);
            IxtafenLog.i("【设置用户属性-once】" + "key=" + name + ",value=" + value);
        }
    }

    /**
     * Copies each non-null bundle entry into a new map; a null bundle gives an empty map, never
     * null. Example: bundle {a=1, b=null} becomes {a=1}.
     */
    @NonNull
    private static Map<String, Object> bundleToMap(@Nullable Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value);
                }
            }
        }
        return map;
    }

    /**
     * 初始化（初始化Umeng推送和Adjust）
     *
     * @param app Application引用
     */
    public static void initEvent(Application app) {
        // The config gate comes before the flag, so a call made while reporting is disallowed
        // leaves eventInitialized false and a later call can still initialise.
        if (!ActivityProvider.getLocalConfig().canInitEvent()) { //不能上报数据，不能初始化事件
            return;
        }
        // getAndSet lets the Umeng push and Adjust setup run at most once, even if both init and a
        // direct call reach here.
        if (!eventInitialized.getAndSet(true)) {
            initUmengPush(app);
            initAdjust(app);
        }
    }

    /**
     * 【供内部调用】上报时记录
     *
     * @param event 事件Key
     * @param map   事件内容
     */
    private static synchronized void recordEvent(@NonNull String event, @NonNull Map<String, Object> map) {
        // Only debug builds record. The whole record is serialised to PrefsStore on every event,
        // so loadCollectInfo can restore it after a restart.
        if (ActivityProvider.isDebug()) {
            collectInfo.addEvent(event, map);
            PrefsStore.putString("ixtafen_event_collect", GsonProvider.getGson().toJson(collectInfo));
            //检查
            if (!CheckListUtil.checkEvent(event, map)) {
                IxtafenLog.e("【埋点】该埋点存在错误，请检查【" + event + "】");
            }
        }
    }

    /**
     * 事件上报接口。
     *
     * @param event  事件名称
     * @param params 参数
     */
    public synchronized static void logEvent(@NonNull String event, @Nullable Bundle params) {
        // A null bundle becomes an empty one, so the internal path can assume non-null params.
        if (params == null) {
            logEventInternal(event, new Bundle(), true);
        } else {
            logEventInternal(event, params, true);
        }
    }

    /**
     * 事件上报接口。
     *
     * @param event  事件名称
     * @param params 参数
     */
    public synchronized static void logEventMap(@NonNull String event, @Nullable Map<String, Object> params) {
        // A null map becomes an empty one for the same reason as in logEvent.
        if (params == null) {
            logEventMapInternal(event, new HashMap<>(), true);
        } else {
            logEventMapInternal(event, params, true);
        }
    }

    /**
     * 上报广告事件
     *
     * @param info 广告事件实体类
     */
    public synchronized static void logAdEvent(AdEventInfo info) {
        // info must be non-null; its bundle becomes the params and eventName the key, and it goes
        // through the same global-param merge as logEvent.
        Bundle bundle = info.toBundle();
        logEventInternal(info.eventName, bundle, true);
    }

    /**
     * 发送事件
     *
     * @param event  将当前发送的事件key
     * @param params 将当前发送的事件内容
     */
    private static synchronized void dispatchEvent(@NonNull String event, @NonNull Map<String, Object> params) {
        // Single funnel between the merge step and sendEvent for every logEvent-style call.
        sendEvent(event, params);
    }

    /**
     * 发送 firebase 事件
     *
     * @param name    事件key
     * @param params  事件内容
     * @param context 上下文
     */
    public static synchronized void logAnalyticsEvent(@NonNull Context context, @NonNull final String name, @Nullable final Bundle params) {
        // Runs on AsyncRunner, so the caller returns before Firebase sees the event; synchronized
        // only covers scheduling. Null params are passed through unchanged.
        runAsync(() -> reportFirebaseEvent(name, params, context));
    }

    private static synchronized void logEventInternal(@NonNull String event, @NonNull Bundle params, boolean log) {
        // Flattens the bundle with bundleToMap so bundle and map callers share one merge path.
        logEventMapInternal(event, bundleToMap(params), log);
    }

    private static synchronized void logEventMapInternal(@NonNull String event, @NonNull Map<String, Object> params, boolean log) {
        // Works on a copy, so merging never changes the caller's map.
        Map<String, Object> map = new HashMap<>(params);
        //合并全局参数，不覆盖本次事件已有的参数
        synchronized (globalParams) {
            Set<String> set = globalParams.keySet();
            for (String key : set) {
                Object obj = globalParams.get(key);
                // The event's own values win. Example: globals {channel=x, uid=7} with event
                // {channel=y} sends {channel=y, uid=7}.
                if (obj != null && !map.containsKey(key)) {
                    map.put(key, obj);
                }
            }
        }
        // Sends the merged map, not the original params.
        dispatchEvent(event, map);
    }

    /**
     * 支付事件上报
     *
     * @param info 支付事件实体类
     */
    public synchronized static void logPayEvent(PayEventInfo info) {
        // Same path as logAdEvent: the bundle from toBundle is keyed by info.eventName.
        Bundle bundle = info.toBundle();
        logEventInternal(info.eventName, bundle, true);
    }

    /**
     * 购买事件上报
     *
     * @param name    事件名称
     * @param itemId  item的标识
     * @param orderId 订单号
     */
    public synchronized static void logPurchase(@NonNull String name, @Nullable String itemId, @Nullable String orderId) {
        Bundle params = new Bundle();
        // Null or empty ids are left out. Example: logPurchase("buy", "", "42") sends only
        // order_id=42 plus global params.
        if (orderId != null && !orderId.isEmpty()) {
            params.putString("order_id", orderId);
        }
        if (itemId != null && !itemId.isEmpty()) {
            params.putString("item_id", itemId);
        }
        logEventInternal(name, params, true);
    }

    /**
     * 上报Umeng事件
     *
     * @param name    事件key
     * @param params  事件内容
     * @param context 上下文
     */
    public synchronized static void logUmengEvent(@NonNull Context context, @NonNull String name, @Nullable Map<String, Object> params) {
        // Runs on AsyncRunner like logAnalyticsEvent; a null map is passed to reportUmengEvent as
        // is.
        runAsync(() -> reportUmengEvent(name, params, context));
    }

    /**
     * 上报一帆埋点事件并记录
     *
     * @param name   事件Key
     * @param params 作为参数上报的Map
     */
    private synchronized static void sendEvent(@NonNull String name, @NonNull Map<String, Object> params) {
        // With the YF data flag off the event is dropped entirely, and not recorded even in debug.
        if (FeatureFlags.hasYFData()) {
            IxtafenLog.logEvent("YF", name, params);
            YFDataTracker.trackEvent(name, params);
            recordEvent(name, params);
        }
    }

    /**
     * 初始化
     *
     * @param app Application引用
     */
    public static void init(Application app) {
        // The flag is set before any work, so repeated calls do nothing, and a failure partway
        // through is not retried by a later call.
        if (!sdkInitialized.getAndSet(true)) {
            // Must run first: every later step reads config, analytics or the debug state through
            // ActivityProvider.
            ActivityProvider.init(app);
            //读取本地统计记录
            loadCollectInfo();
            if (ActivityProvider.getLocalConfig().canInitEvent()) {
                //初始化Umeng
                initUmengBasic(app);
                if (FeatureFlags.hasYFData()) {
                    YFDataTracker.init(app, ActivityProvider.isDebug());
                }
                // Outside China initEvent runs here; in China Umeng push and Adjust start only
                // when initEvent is called separately.
                if (!ActivityProvider.getLocalConfig().isInChina()) {
                    initEvent(app);
                }
            }
            //绑定UUID
            if (FeatureFlags.hasFirebase()) {
                // The uuid is bound to Firebase regardless of canInitEvent.
                FirebaseTracker.setUserProperty(app, "ixtafen_sdk_uuid", ActivityProvider.getAnalytics().getUuid());
            }
            //注册模块
            if (ActivityProvider.isDebug()) {
                // Console registration happens only in debug builds.
                IxtafenConsole.registerService("event", new DeepEventService());
                IxtafenConsole.registerService("analysis", new AnalysisService());
                //界面模块可能未集成，按类名查找，找不到则不注册
                Class<?> aClass = ClassFinder.findClass("com.ixtafen.lib.ui.event.IIxtafenEventActivity");
                // A null class means the UI module is absent, so no plugin is registered.
                if (aClass != null) {
                    IxtafenConsole.registerPlugin("埋点统计", R.drawable.ixtafen_event_plugin_icon, aClass);
                }
                aClass = ClassFinder.findClass("com.ixtafen.lib.ui.event.IIxtafenEventCheckedActivity");
                if (aClass != null) {
                    IxtafenConsole.registerPlugin("埋点检查", R.drawable.ixtafen_event_plugin_icon, aClass);
                }
                //注册switch开关
                IxtafenConsole.registerSwitch("埋点日志", new SwitchCallback() {
                    @Override
                    public void onChange(boolean state) {
                        // The change takes effect in IxtafenLog at once and is also saved through
                        // saveToAdmin, so it survives a restart.
                        IxtafenLog.setEventLog(state);
                        SdkLocalConfig config = ActivityProvider.getLocalConfig();
                        config.getLogCatConfig().setEventLogEnabled(state);
                        config.saveToAdmin();
                    }

                    @Override
                    public boolean onGet() {
                        // Reads the saved config rather than IxtafenLog, so the switch shows the
                        // persisted state.
                        return ActivityProvider.getLocalConfig().getLogCatConfig().isEventLogEnabled();
                    }
                });
                //注册启动回调
                IxtafenConsole.registerLauncherCallback(new EventLauncherCallback());
                //注册检测表
                IxtafenConsole.registerCheckList(new EventCheckImp());
            }
        }
    }

    private static void initAdjust(Context app) {
        // collectImei and collectOaid run before the key check, so they run even when Adjust init
        // then fails on a missing key.
        if (FeatureFlags.hasAdjust()) {
            if (FeatureFlags.isAttributionListenerEnabled()) {
                AdjustTracker.collectImei();
            }

            if (FeatureFlags.isDelegateListenerEnabled()) {
                AdjustTracker.collectOaid();
            }
            if (ActivityProvider.getLocalConfig().getAdjustKey() == null || ActivityProvider.getLocalConfig().getAdjustKey().isEmpty()) {
                IxtafenLog.logSdkError("Adjust初始化失败:adjustKey不能为空");
                return;
            }
            // Uses the config's isDebug, not ActivityProvider.isDebug, for Adjust's debug mode.
            AdjustTracker.init(app, ActivityProvider.getLocalConfig().getAdjustKey(), ActivityProvider.getLocalConfig().isDebug());
        }
    }

    /**
     * 加载本地自定义埋点
     */
    private synchronized static void loadCollectInfo() {
        // Debug only; release builds never read or write the stored record.
        if (ActivityProvider.isDebug()) {
            String string = PrefsStore.getString("ixtafen_event_collect", null);
            if (string != null && !string.isEmpty()) {
                CollectEventInfo info = GsonProvider.getGson().fromJson(string, CollectEventInfo.class);
                if (info != null) {
                    // The stored record is kept only if its version matches the current analytics
                    // version; otherwise the fresh empty record stays and older-version events are
                    // discarded.
                    if (ActivityProvider.getAnalytics().getVersion().equals(info.version)) {
                        collectInfo = info;
                    }
                }
            }
            // Stamps and saves the current version either way, so the next launch finds a match.
            collectInfo.version = ActivityProvider.getAnalytics().getVersion();
            PrefsStore.putString("ixtafen_event_collect", GsonProvider.getGson().toJson(collectInfo));
        }
    }

    /**
     * 初始化友盟推送
     *
     * @param context 上下文
     */
    private static void initUmengPush(@NonNull Context context) {
        if (FeatureFlags.hasUmeng()) {
            // Same blank-key guard as initUmengBasic, but this path calls init with the push
            // secret.
            if (ActivityProvider.getLocalConfig().getUmengKey() == null || ActivityProvider.getLocalConfig().getUmengKey().isEmpty()) {
                IxtafenLog.logSdkError("Umeng初始化失败:umengKey不能为空");
                return;
            }
            UmengTracker.init(context, ActivityProvider.getLocalConfig().getUmengKey(), ActivityProvider.getLocalConfig().getChannel(),
                    ActivityProvider.getLocalConfig().getUmengPushSecret());

        }
    }

    private static void reportFirebaseEvent(String name, Bundle params, Context app) {
        if (FeatureFlags.hasFirebase()) {
            // Only the log label depends on the name; every name still goes to
            // FirebaseTracker.logEvent.
            if ("Total_Ads_Revenue_01".equals(name)
                    || "purchase".equals(name)
                    || "Total_Ads_Revenue_02".equals(name)) {
                IxtafenLog.logEvent("太极", name, params);
            } else if ("ad_impression".equals(name)) {
                IxtafenLog.logEvent("ARO", name, params);
            } else {
                IxtafenLog.logEvent("Firebase", name, params);
            }
            FirebaseTracker.logEvent(app, name, params);
            //记录统计
            if (ActivityProvider.isDebug()) {
                // Debug builds also record Firebase events, using the bundle flattened to a map.
                recordEvent(name, bundleToMap(params));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void reportUmengEvent(String name, Map params, Context app) {
        if (FeatureFlags.hasUmeng()) {
            IxtafenLog.logEvent("Umeng", name, params);
            UmengTracker.trackEvent(app, name, params);
        }
    }

    public static void onActivityResumed(Activity activity) {
        // Does nothing unless reporting is allowed; Adjust resumes before Umeng, while
        // onActivityPaused pauses them in the opposite order.
        if (!ActivityProvider.getLocalConfig().canInitEvent()) { //不能上报数据，不能初始化事件
            return;
        }
        if (FeatureFlags.hasAdjust()) {
            AdjustTracker.resumeTracking();
        }
        if (FeatureFlags.hasUmeng()) {
            UmengTracker.onResume(activity);
        }
    }

    public static void onActivityPaused(Activity activity) {
        // Same reporting gate as onActivityResumed.
        if (!ActivityProvider.getLocalConfig().canInitEvent()) { //不能上报数据，不能初始化事件
            return;
        }
        if (FeatureFlags.hasUmeng()) {
            UmengTracker.onPause(activity);
        }
        if (FeatureFlags.hasAdjust()) {
            AdjustTracker.pauseTracking();
        }
    }

    /**
     * Every Firebase and Umeng report goes through this one AsyncRunner call.
     */
    private static void runAsync(@NonNull Runnable runnable) {
        AsyncRunner.execute(runnable);
    }

    /**
     * Returns the live shared instance that recordEvent mutates, not a copy.
     */
    public static CollectEventInfo getCollectEventInfo() {
        return collectInfo;
    }

    /**
     * Lifecycle hook kept for callers; it does nothing.
     */
    public static void onActivityCreated(Activity activity) {

    }

    /**
     * Lifecycle hook kept for callers; it does nothing.
     */
    public static void onActivityDestroyed(Activity activity) {

    }

    /**
     * Console status: state 1 when auto events are on and the YF data flag is set, 2 with a tip
     * when auto events are on without it, and 0 when auto events are off.
     */
    private static class DeepEventService implements ServiceImp {
        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("深度埋点");
            SdkLocalConfig config = ActivityProvider.getLocalConfig();
            // The content joins the tracker label with the auto or non-auto suffix, such as the YF
            // label followed by the auto suffix.
            String builder = (FeatureFlags.hasYFData() ? "一帆埋点" : "无") +
                    (config.isAutoEvent() ? "(自动)" : "(非自动)");
            status.setContent(builder);
            if (config.isAutoEvent()) {
                if (FeatureFlags.hasYFData()) {
                    status.setState(1);
                } else {
                    status.setTip("没有导入一帆埋点库");
                    status.setState(2);
                }
            } else {
                status.setState(0);
            }
            return status;
        }
    }

    private static class AnalysisService implements ServiceImp {
        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("分析服务");
            // Builds a " | "-separated list of the enabled trackers and counts them.
            StringBuilder builder = new StringBuilder();
            int count = 0;
            if (FeatureFlags.hasUmeng()) {
                builder.append("友盟").append(" | ");
                count++;
            }
            if (FeatureFlags.hasFirebase()) {
                builder.append("Firebase").append(" | ");
                count++;
            }
            if (FeatureFlags.hasAdjust()) {
                builder.append("Adjust").append(" | ");
                count++;
            }
            // Cuts the last two characters of the final separator; with no trackers enabled the
            // builder is empty and the fallback text is shown.
            if (builder.length() > 2) {
                status.setContent(builder.substring(0, builder.length() - 2));
            } else {
                status.setContent("未接入分析组件");
            }
            // Zero trackers gives state 2 with a tip and all three gives 1. In China two trackers
            // also give 1 and one gives 4; outside China one or two give 4.
            if (count == 0) {
                status.setState(2);
                status.setTip("不能不接入分析组件");
            } else if (count == 3) {
                status.setState(1);
            } else {
                if (ActivityProvider.getLocalConfig().isInChina()) {
                    if (count == 2) {
                        status.setState(1);
                    } else {
                        status.setState(4);
                        status.setTip("分析组件不全，请根据实际情况判断");
                    }
                } else {
                    status.setState(4);
                    status.setTip("分析组件不全，请根据实际情况判断");
                }
            }
            return status;
        }
    }

    private static class EventLauncherCallback implements LauncherCallback {
        @Override
        public void onCreate(@NonNull Activity activity) {
            // Loads the event checks when the console launcher creates its activity.
            EventCheckUtil.loadEventChecks(activity);
        }
    }

    private static class EventCheckImp implements CheckImp {
        @NonNull
        @Override
        public List<CheckStatus> onGetStatus() {
            // Supplies the check list status straight from CheckListUtil.
            return CheckListUtil.getStatusList();
        }
    }

}
