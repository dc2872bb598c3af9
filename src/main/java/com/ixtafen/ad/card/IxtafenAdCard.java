/*
 * Shows a promotional native card dialog whose content comes from a JSON config: init asks
 * IxtafenAdConfig for the remote "card" URL, downloads and parses it, and falls back to the
 * bundled asset file whenever there is no URL, the download fails or parsing fails. The parsed
 * CacheManager, the config-success flag and the show counters are static and shared by every
 * caller. show asks hasAd asynchronously, then handleHasAdResult checks the gating rules and opens
 * NativeAdDialog, whose callbacks pass through ListenerWrapper. Every call, show and click is
 * reported to YFDataTracker only when the data agent class is on the classpath.
 */
package com.ixtafen.ad.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.ad.core.AdLogger;
import com.ixtafen.ad.core.ConfigFileUtils;
import com.ixtafen.ad.core.ConfigParser;
import com.ixtafen.ad.core.IxtafenAdConfig;
import com.ixtafen.ad.core.FileDownloader;
import com.ixtafen.ad.core.info.ValueInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.SwitchCallback;
import com.ixtafen.lib.log.IxtafenLog;

import app.sdk.ActivityProvider;

import util.AsyncRunner;
import prefs.PrefsStore;

import dialog.NativeAdDialog;

import event.BannerEvent;
import event.EventDispatcher;

import ad.cache.CacheManager;
import ad.cache.CachedMedia;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxtafenAdCard {
    /**
     * Shared downloader used only to pre-cache the top two materials; the remote config itself is
     * fetched with a fresh FileDownloader inside init.
     */
    private static final FileDownloader downloader = new FileDownloader();
    /**
     * Null until a parse succeeds; parseConfig replaces it in a single assignment, so readers see
     * either the old or the new complete config, and loadLocalConfig does nothing once it is set.
     */
    private static CacheManager config;
    /**
     * Checked once by reflection at class load; when false, trackEvent and initYFDataAgent do
     * nothing.
     */
    private static final boolean hasYfDataAgent = isClassAvailable("com.fineboost.sdk.dataacqu.YFDataAgent");
    private static final boolean hasConsole = isClassAvailable("com.ixtafen.lib.console.IxtafenConsole");
    /**
     * Extra parameters copied into every tracked event; every access locks on the map itself.
     */
    private static final Map<String, Object> globalVariables = new HashMap<>();
    private static String abTestName;
    /**
     * Set only after the remote config parses; the asset fallback leaves it false, so later init
     * calls try the remote fetch again.
     */
    public static boolean isConfigSuccess = false;

    public static void initYFDataAgent() {
        if (hasYfDataAgent) {
            YFDataTracker.init();
        }
    }

    /**
     * Show gating state, updated only in handleHasAdResult and kept in memory only.
     */
    private static long lastShowTime = 0;
    private static int loopShowCount = 0;
    private static int showCount = 0;

    /**
     * All three must hold; with offset=3 (maxCount), cdTime=60 (expireSeconds) and maxShow=5
     * (retryLimit), an argument of 2 fails, and an argument of 3 passes only when no card has
     * shown yet or the last one was over 60000 ms ago, with fewer than 5 shown. It is only reached
     * after hasAd reported true, which needs a non-null config.
     */
    private static boolean isShowAllowed(int offset) {
        return offset >= config.maxCount
                && (lastShowTime == 0 || System.currentTimeMillis() - lastShowTime > config.expireSeconds * 1000L)
                && loopShowCount < config.retryLimit;
    }

    public static void init(Context context) {
        // getAndSet lets exactly one caller, even across threads, run the one-time setup; later
        // calls skip straight to the remote fetch check.
        if (!initialized.getAndSet(true)) {
            String appId = ActivityProvider.getAppId();
            String channel = ActivityProvider.getChannel();
            // Missing ids are only logged; setup continues anyway.
            if(appId == null || appId.isEmpty() || channel == null || channel.isEmpty()) {
                IxtafenLog.e("【警告】ixtafenAppId或channel不能为空！！！");
            }
            ActivityProvider.getLocalConfig().getPluginConfig().setCardEnabled(true);
            IxtafenAdConfig.init(context);
            registerDebugSwitches();
        }
        if (!isConfigSuccess) {
            IxtafenAdConfig.getUrl("card", new IxtafenAdConfig.UrlCallback() {
                @Override
                public void onValueLoaded(@Nullable ValueInfo valueInfo) {
                    // No remote value means there is no URL to download, so the bundled asset is
                    // used.
                    if (valueInfo == null) {
                        loadLocalConfig(context);
                        return;
                    }
                    abTestName = valueInfo.isABTest ? valueInfo.abTestName : null;
                    new FileDownloader().download(valueInfo.getString(), new FileDownloader.DownloadCallback() {
                        @Override
                        public void onResult(@NonNull FileDownloader.DownloadRequest request, @NonNull FileDownloader.DownloadResult result) {
                            // 2: download finished, -1: download failed
                            if (result.status == 2) {
                                // A null read deletes the file; parseConfig then receives null and
                                // returns false, which leads to the asset fallback.
                                String s = ConfigFileUtils.Reader.readFile(request.file);
                                if (s == null) {
                                    ConfigFileUtils.delete(request.file);
                                }
                                if (parseConfig(context, s)) {
                                    isConfigSuccess = true;
                                } else {
                                    loadLocalConfig(context);
                                }
                            } else if (result.status == -1) {
                                // Only 2 and -1 are handled; any other status is ignored here.
                                loadLocalConfig(context);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Class.forName throws ClassNotFoundException when the class is absent, which is reported as
     * false instead.
     */
    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Global variables are copied under the lock and logged from the copy; the fixed keys are put
     * afterwards, so they override globals of the same name.
     */
    private static void trackEvent(Context context, String eventName, boolean hasAd, @Nullable CachedMedia config) {
        if (!hasYfDataAgent) return;
        Map<String, Object> params;
        synchronized (globalVariables) {
            params = new HashMap<>(globalVariables);
        }
        params.put("ad_type", "ew_card");
        params.put("app_id", ActivityProvider.getAppId());
        if (abTestName != null && !abTestName.isEmpty()) {
            params.put("abtest", abTestName);
        }
        if (eventName.equals("ad_call")) {
            params.put("flags", hasAd ? "has_ad" : "no_ad");
        } else if (eventName.equals("ad_show") || eventName.equals("ad_click")) {
            if (config != null) {
                params.put("ad_id", config.cacheKey);
                params.put("ad_material_type", config.cache_from);
                // Materials whose cache_from mentions "local" report "local" as their material id;
                // all others report their location.
                if (config.cache_from.contains("local")) {
                    params.put("ad_material_id", "local");
                } else {
                    params.put("ad_material_id", config.location);
                }
                params.put("ad_group_id", config.placement);
            } else {
                // Events without a material still carry "card" as the ad id.
                params.put("ad_id", "card");
            }
        }
        YFDataTracker.logEvent(eventName, params);
    }

    /**
     * Required keys are read with get methods, which throw when a key is missing; the catch then
     * returns false and leaves the previous config untouched.
     */
    private static boolean parseConfig(Context context, @Nullable String content) {
        if (content == null) {
            IxtafenLog.logLibError(TAG, "配置为null");
            return false;
        }
        try {
            JSONObject json = new JSONObject(content);
            JSONObject titleJson = json.getJSONObject("title");
            String defaultTitle = ConfigParser.getText(titleJson);
            JSONObject buttonJson = json.getJSONObject("button");
            String defaultButton = ConfigParser.getText(buttonJson);
            int cdTime = json.getInt("cdTime");
            boolean isOpen = json.getBoolean("isOpen");
            int offset = json.getInt("offset");
            int maxShow = json.getInt("maxShow");
            int loopCount = json.getInt("loopCount");
            int closeStartDelay = json.getInt("closeStartDelay");
            // Key mapping: cdTime becomes expireSeconds, offset becomes maxCount, maxShow becomes
            // retryLimit, loopCount becomes repeatCount and closeStartDelay becomes timeoutMillis.
            // Built in a local and published only at the end.
            CacheManager config = new CacheManager();
            config.enable = isOpen;
            config.label = defaultTitle;
            config.expireSeconds = cdTime;
            config.maxCount = offset;
            config.retryLimit = maxShow;
            config.repeatCount = loopCount;
            config.timeoutMillis = closeStartDelay;
            JSONArray configs = json.getJSONArray("configs");
            int l = configs.length();
            for (int i = 0; i < l; i++) {
                JSONObject item = configs.getJSONObject(i);
                // The weight is later used to sort the items.
                int priority = item.getInt("weight");
                String key = item.getString("ad_id");
                String adSource = item.has("link") ? item.getString("link") : null;
                if (adSource != null) {
                    String creative = ActivityProvider.getAttribution().getCreative();
                    // The creative is appended only to adjust tracker links that already have a
                    // query, e.g. "...?x=1" with creative c1 becomes "...?x=1&creative=c1"; links
                    // without "?" stay unchanged.
                    if (creative != null && !creative.isEmpty() && adSource.startsWith("https://app.adjust.com")) {
                        if (adSource.contains("?")) {
                            adSource = adSource + "&creative=" + creative;
                        }
                    }
                }
                String packageName = item.has("pkg") ? item.getString("pkg") : null;
                // Items without a package name are skipped.
                if (packageName == null || packageName.isEmpty()) {
                    continue;
                }

                JSONObject localeGroup = item.getJSONObject("locales");
                // The fallback locale supplies only the hash; the matching locale supplies
                // everything else.
                JSONObject defLocaleJson = ConfigParser.getFallbackLocale(localeGroup);
                JSONObject localeJson = ConfigParser.getLocale(localeGroup);
                // Items with no matching locale are skipped entirely.
                if (localeJson == null) {
                    continue;
                }
                String s = localeJson.getString("caption");
                String description = localeJson.getString("alternativeText");
                String mimeType = localeJson.getString("mime");
                String videoKey = localeJson.getString("url");
                String placement = item.getString("adgroup_id");
                String defLocation = item.getString("file_id");
                String extra = item.getString("ad_type");
                String region = localeJson.getString("hash");

                CachedMedia material = new CachedMedia();
                material.cacheKey = key;
                // appId holds the locale media url; it is also the value pre-cached below.
                material.appId = videoKey;
                material.placement = placement;
                // The locale's own file_id wins over the item-level one.
                material.location = localeJson.optString("file_id", defLocation);
                material.extra = extra;
                material.name = s;
                material.url = description;
                material.pkgName = packageName;
                material.adSource = adSource;
                material.priority = priority;
                material.mimeType = mimeType;
                material.region = region;
                if (defLocaleJson != null) {
                    material.hash = defLocaleJson.getString("hash");
                }

                if (item.has("localFirst")) {
                    material.ready = item.getBoolean("localFirst");
                }

                // media type: 1 image, 0 video
                if (mimeType.contains("image")) {
                    material.imageKey = videoKey;
                    material.mediaType = 1;
                } else {
                    material.videoKey = videoKey;
                    material.mediaType = 0;
                    if (localeJson.has("previewUrl")) {
                        material.imageKey = localeJson.getString("previewUrl");
                    } else if (localeJson.has("thumbnail")) {
                        material.imageKey = localeJson.getString("thumbnail");
                    }
                }
                // Locale-level button and title override the top-level defaults; they are stored
                // in checksum and adUnit.
                String button = localeJson.has("button") ? localeJson.getString("button") : defaultButton;
                String label = localeJson.has("title") ? localeJson.getString("title") : defaultTitle;
                material.checksum = button;
                material.adUnit = label;
                config.addItem(context, material);
            }
            // Descending by priority: weights 10, 30, 20 sort to 30, 20, 10, because o2 is
            // compared before o1.
            Collections.sort(config.items, new Comparator<CachedMedia>() {
                @Override
                public int compare(CachedMedia o1, CachedMedia o2) {
                    return Integer.compare(o2.priority, o1.priority);
                }
            });
            // After sorting, this pre-caches the two highest-weight materials, or fewer when the
            // list is shorter.
            for (int i = 0; i < 2 && i < config.items.size(); i++) {
                // 预缓存前两个素材
                downloader.download(config.items.get(i).appId);
            }
            IxtafenAdCard.config = config;
            AdLogger.log(TAG, "解析配置成功");
            return true;
        } catch (Exception e) {
            IxtafenLog.logLibError(TAG, "解析配置失败", e);
            return false;
        }
    }

    /**
     * 查询是否有广告可以展示
     *
     * @param context 你的Context
     * @return 是否有广告可以展示
     */
    public static boolean hasAd(Context context) {
        // When the config is not ready, this starts init and returns false, so the first call
        // answers false even if the asset could have supplied a card.
        if (isConfigSuccess && config != null) {
            return config.isReady(context);
        }
        init(context);
        return false;
    }

    /**
     * 查询是否有广告可以展示
     *
     * @param context 你的Context
     * @param callback hasAd回调
     */
    public static void hasAd(Context context, HasAdCallback callback) {
        // After remote success it answers at once on the caller's thread; otherwise it parses the
        // asset on a background thread and answers on the main thread.
        if (isConfigSuccess) {
            callback.onResult(config.isReady(context));
        } else {
            AsyncRunner.execute(() -> preloadThenCheck(context, callback));
        }
    }

    private static void notifyHasAd(HasAdCallback callback, Context context) {
        if (config != null) {
            callback.onResult(config.isReady(context));
        } else {
            callback.onResult(false);
        }
        // Runs after the answer, so a remote fetch is still attempted even when the asset already
        // supplied a card.
        init(context);
    }

    private static void preloadThenCheck(Context context, HasAdCallback callback) {
        loadLocalConfig(context);
        // Posting to the main looper makes the callback, and any dialog it opens, run on the UI
        // thread.
        mainHandler.post(() -> notifyHasAd(callback, context));
    }

    public static boolean show(Context context) {
        // force=true skips isShowAllowed, so only material readiness decides.
        return show(context, true, -1, null);
    }

    public static boolean showOnResume(Context context, int minShowCount) {
        // minShowCount is compared with the config's offset value (maxCount) in isShowAllowed.
        return show(context, false, minShowCount, null);
    }

    public static boolean show(Context context, OnNativeAdCardListener listener) {
        return show(context, true, -1, listener);
    }

    public static boolean showOnResume(Context context, int minShowCount, OnNativeAdCardListener listener) {
        return show(context, false, minShowCount, listener);
    }

    private static boolean show(Context context, boolean force, int minShowCount, OnNativeAdCardListener listener) {
        // The result is delivered asynchronously; the returned true does not tell whether a card
        // appears.
        hasAd(context, hasAd -> handleHasAdResult(force, minShowCount, context, listener, hasAd));
        return true;
    }

    private static void loadLocalConfig(Context context) {
        try {
            // Any loaded config, remote or asset, stops the asset from being parsed again.
            if (config != null) return;
            parseConfig(context, ConfigFileUtils.Reader.readStream(context.getAssets().open("ixtafen_ad_card_config.json")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void destroy() {
        // Only posts a destroy event; static config and counters stay as they are.
        EventDispatcher.post(new BannerEvent("IxtafenAdCard", "destroy"));
    }

    private static final String TAG = "IxtafenAdCard";

    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 设置是否测试模式，请不要在外网版本设置为true
     *
     * @param isTest 是否测试模式
     */
    public static void setTest(boolean isTest) {
        IxtafenAdConfig.setTest(isTest);
    }

    /**
     * 设置是否打印log，请不要在外网版本设置为true
     *
     * @param isDebug 是否开启log打印
     */
    public static void setDebug(boolean isDebug) {
        IxtafenAdConfig.setDebug(isDebug);
    }

    /**
     * 设置全局公共变量，公共变量将带到后续事件分析里
     * @param key 变量名
     * @param value 变量值
     */
    public static synchronized void setGlobalVariable(@NonNull String key, @Nullable Object value) {
        // A null value removes the key instead of storing null.
        synchronized (globalVariables) {
            if (value == null) {
                globalVariables.remove(key);
            } else {
                globalVariables.put(key, value);
            }
        }
    }

    private static void registerDebugSwitches() {
        if (hasConsole) {
            // Console switches apply the mode at once and persist it as the string "true" or
            // "false".
            IxtafenConsole.registerSwitch("内推卡片广告测试模式", new SwitchCallback() {
                @Override
                public void onChange(boolean b) {
                    IxtafenAdConfig.setTest(b);
                    PrefsStore.putString("ixtafen_ad_is_test", String.valueOf(b));
                }

                @Override
                public boolean onGet() {
                    return IxtafenAdConfig.isTest();
                }
            });
            IxtafenConsole.registerSwitch("内推卡片广告详细日志", new SwitchCallback() {
                @Override
                public void onChange(boolean b) {
                    IxtafenAdConfig.setDebug(b);
                    PrefsStore.putString("ixtafen_ad_is_debug", String.valueOf(b));
                }

                @Override
                public boolean onGet() {
                    return IxtafenAdConfig.isDebug();
                }
            });
        }
    }

    public interface HasAdCallback {
        void onResult(boolean hasAd);
    }

    /**
     * Every call is logged as ad_call with a has_ad or no_ad flag; the counters and lastShowTime
     * change only after dialog.show, so a blocked call leaves the gating state as it was.
     */
    private static void handleHasAdResult(boolean force, int minShowCount, Context context, OnNativeAdCardListener listener, boolean hasAd) {
        IxtafenLog.logLibInfo(TAG, "hasAd=" + hasAd);
        if (hasAd && (force || isShowAllowed(minShowCount))) {
            trackEvent(context, "ad_call", true, null);
            NativeAdDialog dialog = new NativeAdDialog(context, config);
            dialog.setListener(new ListenerWrapper(context, listener));
            dialog.show();
            lastShowTime = System.currentTimeMillis();
            showCount++;
            loopShowCount++;
        } else {
            trackEvent(context, "ad_call", false, null);
        }
    }

    public static void init(Context context, String ixtafenAppId, String channel) {
        // The id and channel are stored in local config before the one-time setup reads them.
        ActivityProvider.getLocalConfig().setIxtafenAppId(ixtafenAppId).setChannel(channel);
        IxtafenAdCard.init(context);
    }


    /**
     * Logs each dialog callback, then forwards it to the caller's listener, which may be null.
     */
    private static class ListenerWrapper implements OnNativeAdCardListener {
        private final Context context;
        @Nullable
        private final OnNativeAdCardListener listener;

        private ListenerWrapper(Context context, @Nullable OnNativeAdCardListener listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void onShow() {
            trackEvent(context, "ad_show", true, null);
            if (listener != null) {
                listener.onShow();
            }
        }

        @Override
        public void onAdClick(CachedMedia config) {
            trackEvent(context, "ad_click", true, config);
            if (listener != null) {
                listener.onAdClick(config);
            }
        }

        @Override
        public void onAdSelect(CachedMedia config) {
            // A selection is logged as ad_show with its material; onShow logs ad_show without one,
            // so ad_id becomes "card".
            trackEvent(context, "ad_show", true, config);
            if (listener != null) {
                listener.onAdSelect(config);
            }
        }

        @Override
        public void onClose() {
            // A close is reported as ad_cancel.
            trackEvent(context, "ad_cancel", true, null);
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    public static boolean getSaveInstanceShowing(){
        return NativeAdDialog.saveInstanceShowing;
    }
}
