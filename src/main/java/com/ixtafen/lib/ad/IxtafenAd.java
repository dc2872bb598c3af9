package com.ixtafen.lib.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.ad.adapter.AdAdapter;
import com.ixtafen.lib.ad.adapter.EmptyAdAdapter;
import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.EventOLConfig;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.imp.ServiceImp;
import com.ixtafen.lib.console.info.ServiceStatus;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.log.IxtafenLog;

import ads.AdmobRevenueTracker;
import ads.BannerSizeHelper;
import ads.MaxRevenueTracker;
import ads.PolicyHelper;
import ads.TaichiRevenueTracker;
import ads.TopOnRevenueTracker;

import app.event.EventManager;

import features.FeatureFlags;

import prefs.PrefsStore;

import tracking.EventParams;
import tracking.ParamKeys;

import callback.AdCallback;
import callback.InterstitialCallback;
import callback.SplashCallback;

import listener.AdEventListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广告服务接口
 */
@SuppressWarnings({"unused", "UnusedReturnValue",
        "UnusedAssignment"})
public class IxtafenAd {

    private static AdAdapter<AdInfo> adAdapter = new EmptyAdAdapter();//广告适配器
    @Nullable
    private static IAdController controller;//广告策略控制器
    private static final EventOLConfig eventConfig = new EventOLConfig();

    // Uses an empty SceneInfo, which the controller checks like any other scene.
    public static boolean canShowAd(Context context, String type) {
        return canShowAd(context, type, new SceneInfo());
    }

    public static int getBannerHeight(Context context) {
        // When the helper flag is on, the height comes from BannerSizeHelper and the adapter is
        // not asked.
        if (FeatureFlags.useBannerSizeHelper()) {
            return BannerSizeHelper.getBannerHeight2();
        }
        return adAdapter.getBannerHeight(context);
    }

    public static boolean hasAd(Context context, String type) {
        boolean result;
        switch (type) {
            case "video":
                result = adAdapter.isRewardReady(context);
                break;
            case "interstitial":
                result = adAdapter.isInterstitialReady(context);
                break;
            case "interstitial_video":
                result = adAdapter.isInterstitialVideoReady(context);
                break;
            case "splash":
                result = adAdapter.isSplashReady(context);
                break;

            case "banner":
                result = adAdapter.isBannerReady(context);
                break;

            // Unknown types fall through to the native case and report an ad as available, so a
            // misspelled type never blocks showing.
            default:
            case "native":
                result = true;
                break;
        }

        IxtafenLog.logAdInfo("【has" + type + "】" + adAdapter.getName() + ":" + result);
        return result;
    }

    public static boolean hasBanner(Context context) {
        boolean hasBanner = adAdapter.isBannerReady(context);
        IxtafenLog.logAdInfo("【hasBanner】" + adAdapter.getName() + ":" + hasBanner);
        return hasBanner;
    }

    public static boolean hasInterstitial(Context context) {
        boolean hasInterstitial = adAdapter.isInterstitialReady(context);
        IxtafenLog.logAdInfo("【hasInterstitial】" + adAdapter.getName() + ":" + hasInterstitial);
        return hasInterstitial;
    }

    public static boolean hasVideo(Context context) {
        boolean hasVideo = adAdapter.isRewardReady(context);
        IxtafenLog.logAdInfo("【hasVideo】" + adAdapter.getName() + ":" + hasVideo);
        return hasVideo;
    }

    public static void hideBanner(Context context) {
        hideBanner(context, new SceneInfo());
    }

    /**
     * 初始化广告
     */
    public static void init(Application application) {
        // getAndSet makes init run once even if called again or from several threads; later calls
        // do nothing, so an adapter set after the first init is never initialized by this method.
        if (!IxtafenAd.initialized.getAndSet(true)) {//已经初始化，就不调用
            initTime = System.currentTimeMillis();
            ActivityProvider.init(application);//初始化全局参数信息

            IxtafenLog.logSdkInfo("【广告】初始化成功:" + adAdapter.getName());

            // The adapter must be chosen with setAdAdapter before init, otherwise the
            // EmptyAdAdapter default is the one initialized and receives the reporter listener.
            adAdapter.init(application);
            // The reporter is attached to the adapter current at init time; replacing the adapter
            // afterwards leaves the new one without it.
            adAdapter.addListener(new AdEventReporter());//添加日志记录监听器
            if (ActivityProvider.isDebug()) {
                IxtafenConsole.registerService("ad", new AdServiceProvider());
            }
        }
    }

    public static boolean showBanner(Context context, ViewGroup viewGroup) {
        return showBanner(context, new SceneInfo(), viewGroup);
    }

    public static boolean showInterstitial(Context context, InterstitialCallback<AdInfo> adEventListener) {
        return showInterstitial(context, new SceneInfo(), adEventListener);
    }

    public static boolean showInterstitial(Context context) {
        return showInterstitial(context, new SceneInfo(), adInfo -> {});
    }

    public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo) {
        return showInterstitial(context, sceneInfo, adInfo -> {});
    }

    public static boolean showNative(Context context, ViewGroup viewGroup, String viewName) {
        return showNative(context, new SceneInfo.Builder()
                .setAdId(viewName).build(), viewGroup);
    }

    public static boolean showSplash(Context context, ViewGroup viewGroup, SplashCallback<AdInfo> splashCallback) {
        return showSplash(context, new SceneInfo(), viewGroup, splashCallback);
    }

    /**
     * 展示激励广告
     */
    public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, AdCallback<AdInfo> adCallback) {
        // Wraps the simple close callback in a full listener; the Object overload casts to AdInfo,
        // so the adapter must pass AdInfo instances.
        return showVideo(context, sceneInfo, new AdEventListener() {

            @Override
            public void onAdClosed(@NonNull Object adObject, boolean success) {
                onAdClose((AdInfo) adObject, success);
            }

            public void onAdClose(@NonNull AdInfo adInfo, boolean success) {
                adCallback.onResult(adInfo, success);
            }
        });
    }

    /**
     * 展示激励广告
     */
    public static boolean showVideo(Context context, @Nullable String adId, AdCallback<AdInfo> adCallback) {
        // A null adId is passed to the builder as given.
        return showVideo(context, new SceneInfo.Builder().setAdId(adId).build(), new AdEventListener() {

            @Override
            public void onAdClosed(@NonNull Object adObject, boolean success) {
                onAdClose((AdInfo) adObject, success);
            }

            public void onAdClose(@NonNull AdInfo adInfo, boolean success) {
                adCallback.onResult(adInfo, success);
            }
        });
    }

    /**
     * 设置广告策略控制器
     */
    public static void setAdController(@Nullable IAdController controller) {
        IxtafenAd.controller = controller;
    }

    /**
     * 移除广告事件监听器
     */
    public static void removeAdListener(@NonNull AdEventListener<AdInfo> listener) {
        adAdapter.removeListener(listener);
    }

    /**
     * 添加广告事件监听器
     */
    public static void addAdListener(@NonNull AdEventListener<AdInfo> listener) {
        adAdapter.addListener(listener);
    }

    /**
     * 导入具体的广告平台的适配器
     */
    public static void setAdAdapter(@NonNull AdAdapter<AdInfo> adAdapter) {
        IxtafenAd.adAdapter = adAdapter;
    }

    /**
     * 同意隐私协议回调
     */
    public static void agreePrivacy(Application application) {
    }

    /**
     * 仅在具体应用的BaseContext使用，返回的结果作为Activity的BaseContext
     */
    public static Context attachBaseContext(Context baseContext, Activity activity) {
        return adAdapter.wrapContext(baseContext, activity);
    }

    /**
     * 隐藏横幅广告
     */
    public static void hideBanner(Context context, @NonNull SceneInfo sceneInfo) {
        adAdapter.hideBanner(context, sceneInfo);
        IxtafenLog.logAdInfo("【hideBanner】" + adAdapter.getName());
    }

    /**
     * 隐藏原生广告
     */
    public static void hideNative(Context context, @NonNull SceneInfo sceneInfo) {
        adAdapter.hideNative(context, sceneInfo);
    }

    /**
     * 生命周期onCreate进行调用
     */
    public static void onCreate(Activity activity) {
        adAdapter.onCreate(activity);
    }

    /**
     * 生命周期onDestroy进行调用
     */
    public static void onDestroy(Activity activity) {
        adAdapter.onDestroy(activity);
    }

    /**
     * 生命周期onPause进行调用
     */
    public static void onPause(Activity activity) {
        adAdapter.onPause(activity);
    }

    /**
     * 生命周期onResume进行调用
     */
    public static void onResume(Activity activity) {
        adAdapter.onResume(activity);
    }

    /**
     * 跳过一次插屏广告
     */
    private static boolean skipInterstitialOnce = false;

    public static void skipInterstitialOnce() {
        skipInterstitialOnce = true;
    }

    /**
     * 展示横幅广告
     */
    public static boolean showBanner(Context context, @NonNull SceneInfo sceneInfo, ViewGroup viewGroup) {
        // Unlike interstitials, the banner gate ignores mustBe, so a controller can always refuse
        // a banner.
        if (controller != null && !controller.canShowBanner(sceneInfo)) {
            IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean hasBanner = adAdapter.isBannerReady(context);
        // The ad_call event is sent only when no banner is ready, and still the show is attempted
        // below, letting the adapter decide what to do without a loaded ad.
        if (!hasBanner && FeatureFlags.isEventEnabled() && eventConfig.get().onAdCallBanner) {
            AdEventInfo adEventInfo = new AdEventInfo.Builder("ad_call")
                    .setAdType("banner")
                    .setHasAd(hasBanner)
                    .build();
            EventManager.logAdEvent(adEventInfo);
        }
        boolean result = adAdapter.showBanner(context, viewGroup, sceneInfo);
        IxtafenLog.logAdInfo("【showBanner】" + adAdapter.getName() + ":" + result);
        return result;
    }

    /**
     * 展示插屏广告
     */
    public static boolean showInterstitial(Context context, @NonNull SceneInfo sceneInfo, InterstitialCallback<AdInfo> adEventListener) {
        // The interstitial gate runs only when the scene is not marked mustBe and a controller is
        // set; a pending skip flag is consumed only inside this branch, so with no controller or a
        // mustBe scene the flag stays set for a later call.
        if (!sceneInfo.isMustBe() && controller != null && (!controller.canShowInterstitial(sceneInfo) || skipInterstitialOnce)) {
            if (skipInterstitialOnce) {
                IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":false:跳过一次插屏");
            } else {
                IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            }

            // Clearing here makes the skip apply to exactly one blocked call; it is also cleared
            // when the controller alone refused, so a skip requested before a controller refusal
            // is lost.
            skipInterstitialOnce = false;
            return false;
        }
        boolean hasInterstitial = adAdapter.isInterstitialReady(context);
        // Only misses are reported; a ready interstitial sends no ad_call event.
        if (!hasInterstitial && FeatureFlags.isEventEnabled() && eventConfig.get().onAdCallInterstitial) {
            Bundle bundle = new EventParams.Builder()
                    .put(ParamKeys.SCENE_ID, sceneInfo.getSceneId())
                    .put(ParamKeys.AD_ID, sceneInfo.getAdId())
                    .put(ParamKeys.AD_TYPE, "interstitial")
                    .put(ParamKeys.HAS_AD, hasInterstitial)
                    .build();
            EventManager.logEvent("ad_call", bundle);
        }
        boolean result = adAdapter.showInterstitial(context, sceneInfo, new AdEventListener() {

            @Override
            public void onAdClosed(@NonNull Object adObject, boolean success) {
                onAdClose((AdInfo) adObject, success);
            }

            public void onAdClose(@NonNull AdInfo adInfo, boolean success) {
                // The success flag from the adapter is dropped because InterstitialCallback only
                // takes the ad info.
                adEventListener.onResult(adInfo);
            }
        });
        IxtafenLog.logAdInfo("【showInterstitial】" + adAdapter.getName() + ":" + result);
        return result;
    }

    /**
     * 展示信息流广告
     */
    public static boolean showNative(Context context, @NonNull SceneInfo sceneInfo, ViewGroup viewGroup) {
        // Native ads have no readiness check or ad_call event; the controller and the adapter
        // alone decide.
        if (controller != null && !controller.canShowNative(sceneInfo)) {
            IxtafenLog.logAdInfo("【showNative】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean result = adAdapter.showNative(context, viewGroup, sceneInfo);
        IxtafenLog.logAdInfo("【showNative】" + adAdapter.getName() + ":" + result);
        return result;
    }

    /**
     * 开屏广告
     */
    public static boolean showSplash(Context context, @NonNull SceneInfo sceneInfo, ViewGroup viewGroup, SplashCallback<AdInfo> splashCallback) {
        if (controller != null && !controller.canShowSplash(sceneInfo)) {
            IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean hasSplash = adAdapter.isSplashReady(context);
        // Splash misses go through EventManager like banner misses, while interstitial and video
        // misses go through EventTracker.
        if (!hasSplash && FeatureFlags.isEventEnabled() && eventConfig.get().onAdCallSplash) {
            AdEventInfo adEventInfo = new AdEventInfo.Builder("ad_call")
                    .setAdType("splash")
                    .setHasAd(hasSplash)
                    .build();
            EventManager.logAdEvent(adEventInfo);
        }
        boolean result = adAdapter.showSplash(context, viewGroup, sceneInfo, new AdEventListener() {

            @Override
            public void onAdClosed(@NonNull Object adObject, boolean success) {
                onAdClose((AdInfo) adObject, success);
            }

            public void onAdClose(@NonNull AdInfo adInfo, boolean success) {
                splashCallback.onAdClose(adInfo, success);
            }
        });
        IxtafenLog.logAdInfo("【showSplash】" + adAdapter.getName() + ":" + result);
        return result;
    }

    /**
     * 展示激励广告
     */
    public static boolean showVideo(Context context, @NonNull SceneInfo sceneInfo, AdEventListener<AdInfo> listener) {
        // The video gate ignores mustBe, so a controller refusal always wins here, although
        // canShowAd skips the controller for mustBe scenes.
        if (controller != null && !controller.canShowVideo(sceneInfo)) {
            IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getName() + ":false:不满足广告策略控制器条件");
            return false;
        }
        boolean hasVideo = adAdapter.isRewardReady(context);
        if (!hasVideo && FeatureFlags.isEventEnabled() && eventConfig.get().onAdCallVideo) {
            Bundle bundle = new EventParams.Builder()
                    .put(ParamKeys.SCENE_ID, sceneInfo.getSceneId())
                    .put(ParamKeys.AD_ID, sceneInfo.getAdId())
                    .put(ParamKeys.AD_TYPE, "video")
                    .put(ParamKeys.HAS_AD, hasVideo)
                    .build();
            EventManager.logEvent("ad_call", bundle);
        }
        boolean result = adAdapter.showVideo(context, sceneInfo, listener);
        IxtafenLog.logAdInfo("【showVideo】" + adAdapter.getName() + ":" + result);
        // A failed show triggers a policy refresh only when automatic network checks are
        // configured and the feature flag is on.
        if (!result) {
            if (ActivityProvider.getConfig().isAutoCheckNetwork() && FeatureFlags.isPolicyRefreshEnabled()) {
                PolicyHelper.refreshPolicy(context);
            }
        }
        return result;
    }

    public static boolean canShowAd(Context context, String type, @NonNull SceneInfo sceneInfo) {
        // Controller checks are skipped for mustBe scenes and when no controller is set; an
        // unknown type leaves result true, so only adapter readiness decides.
        if (!sceneInfo.isMustBe() && controller != null) {
            boolean result = true;
            switch (type) {
                case "video":
                    result = controller.canShowVideo(sceneInfo);
                    break;
                case "interstitial":
                    result = controller.canShowInterstitial(sceneInfo);
                    break;
                case "interstitial_video":
                    result = controller.canShowInterstitialVideo(sceneInfo);
                    break;
                case "splash":
                    result = controller.canShowSplash(sceneInfo);
                    break;

                case "banner":
                    result = controller.canShowBanner(sceneInfo);
                    break;

                case "native":
                    result = controller.canShowNative(sceneInfo);
                    break;

                default:
                    break;
            }
            if (!result) {
                return false;
            }
        }

        // Even when the controller allows it, the answer still needs the adapter to report the ad
        // as ready.
        return hasAd(context, type);
    }

    // Registered once in init; turns adapter callbacks into logs, analytics events, controller
    // notices and revenue reports.
    private static class AdEventReporter implements AdEventListener<AdInfo> {

        @Override
        public void onAdShown(@NonNull AdInfo adInfo) {
            if (ActivityProvider.isDebug()) {
                IxtafenLog.logAdInfo("【onAdShow】" + adAdapter.getName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + ",code=" + adInfo.getCode());
            }
            if (FeatureFlags.isEventEnabled()) {
                logAdEvent("ad_show", adInfo);
            }

            if (controller != null) {
                controller.onAdShow(adInfo);
            }
            // Revenue trackers are exclusive in this order: Taichi wins over Max, and Max over
            // TopOn, so at most one runs per show.
            if (FeatureFlags.isTaichiEnabled()) {
                TaichiRevenueTracker.trackTaichiRevenue(ActivityProvider.getContext(), adInfo);
                // The Adjust report is sent only when an LTV Adjust token is configured; the
                // Taichi revenue tracking above runs either way.
                String adjustSourceId = ActivityProvider.getConfig().getLtvAdjustToken();
                if (adjustSourceId != null) {
                    TaichiRevenueTracker.reportAdEvent(adjustSourceId, adInfo);
                }
            } else if (FeatureFlags.isMaxEnabled()) {
                MaxRevenueTracker.trackMaxRevenue(ActivityProvider.getContext(), adInfo);
            } else if (FeatureFlags.isTopOnEnabled()) {
                String adjustSourceId = ActivityProvider.getConfig().getLtvAdjustToken();
                if (adjustSourceId != null) {
                    TopOnRevenueTracker.reportVideoAdEvent(adjustSourceId, adInfo);
                }
                TopOnRevenueTracker.trackTopOnRevenue(adInfo);
            }
        }

        @Override
        public void onAdLoaded(@NonNull AdInfo adInfo) {
            if (ActivityProvider.isDebug()) {
                IxtafenLog.logAdInfo("【onAdLoad】" + adAdapter.getName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            if (FeatureFlags.isEventEnabled()) {
                if (eventConfig.get().onAdLoad) {
                    logAdEvent("ad_load", adInfo);
                }
                // One preference key per ad type, so the ad_fill count is sent only for the first
                // load of each type while the stored flag stays false.
                String key = "ixtafen_sdk_event_onAdLoad_" + adInfo.getType();
                if (PrefsStore.getBoolean(key, true)) {
                    // The flag is written before the event is sent, so a failure while sending
                    // does not cause a repeat report.
                    PrefsStore.putBoolean(key, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("target_key", "ad_fill");
                    bundle.putString("ad_type", adInfo.getType());
                    if (FeatureFlags.isMaxEnabled()) {
                        // The waterfall latency amount is added only with Max enabled; otherwise
                        // the event has no amount.
                        bundle.putLong("amount", MaxRevenueTracker.getWaterfallLatency(adInfo));
                    }
                    EventManager.logEvent("ad_counting", bundle);
                }
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull AdInfo adInfo, @Nullable String code) {
            if (ActivityProvider.isDebug()) {
                IxtafenLog.logAdError("【onAdLoadFail】" + adAdapter.getName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform() + "\n" + code);
            }
            if (FeatureFlags.isEventEnabled() && eventConfig.get().onAdLoadFail) {
                logAdEvent("ad_load_fail", adInfo);
            }
        }

        @Override
        public void onAdClicked(@NonNull AdInfo adInfo) {
            if (ActivityProvider.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClick】" + adAdapter.getName() + ":type=" + adInfo.getType() + ",platform=" + adInfo.getPlatform());
            }
            if (FeatureFlags.isEventEnabled()) {
                logAdEvent("ad_click", adInfo);
            }
        }

        @Override
        public void onAdClosed(@NonNull AdInfo adInfo, boolean success) {
            if (ActivityProvider.isDebug()) {
                IxtafenLog.logAdInfo("【onAdClose】" + adAdapter.getName() + ":" + success + ",type=" + adInfo.getType() +
                        ",platform=" + adInfo.getPlatform());
            }
            if (FeatureFlags.isEventEnabled()) {
                if (success) {
                    logAdEvent("ad_ok", adInfo);
                } else {
                    logAdEvent("ad_cancel", adInfo);
                }
            }

            if (controller != null) {
                controller.onAdClose(adInfo);
                // Only banner closes can hide the banner, and only when the controller allows it;
                // hideBanner uses an empty SceneInfo and the provider context.
                if ("banner".equals(adInfo.getType())) {
                    if (controller.canCloseBanner()) {
                        hideBanner(ActivityProvider.getContext());
                    }
                }
            }
        }

        @Override
        public void onAdRevenue(@NonNull AdInfo adInfo) {
            if (FeatureFlags.isEventEnabled()) {
                logAdEvent("ad_revenue", adInfo);
            }
            // Max revenue reporting needs both the feature flag and the plugin config switch; the
            // AdMob and Max trackers below run on their own flags and may both fire.
            if (FeatureFlags.isMaxReportEnabled() && ActivityProvider.getConfig().getPluginConfig().isArsEnabled()) {
                MaxRevenueTracker.reportMaxAdRevenue(adInfo);
            }
            if (FeatureFlags.isAdmobEnabled()) {
                AdmobRevenueTracker.trackAdmobRevenue(ActivityProvider.getContext(), adInfo);
            }
            if (FeatureFlags.isMaxEnabled()) {
                MaxRevenueTracker.trackMaxImpression(ActivityProvider.getContext(), adInfo);
            }
        }

        private void logAdEvent(String key, AdInfo adInfo) {
            EventParams.Builder builder = new EventParams.Builder();
            SceneInfo sceneInfo = adInfo.getSceneInfo();
            // Scene and ad ids are added only when the ad carries scene info; type, platform,
            // code, time and revenue are always sent.
            if (sceneInfo != null) {
                builder.put(ParamKeys.SCENE_ID, sceneInfo.getSceneId());
                builder.put(ParamKeys.AD_ID, sceneInfo.getAdId());
            }
            builder.put(ParamKeys.AD_TYPE, adInfo.getType());
            builder.put(ParamKeys.PLATFORM, adInfo.getPlatform());
            builder.put(ParamKeys.CODE, adInfo.getCode());
            builder.put(ParamKeys.TIME, ActivityProvider.getTime());
            builder.put(ParamKeys.REVENUE, adInfo.getRevenuePrice());
            EventManager.logEvent(key, builder.build());
        }
    }

    // Only registered with the console in debug builds; its state values come from the code: 1 for
    // working, 2 for a problem and 4 for a warning.
    private static class AdServiceProvider implements ServiceImp {

        @NonNull
        @Override
        public ServiceStatus onGetStatus() {
            ServiceStatus status = new ServiceStatus();
            status.setName("广告服务");

            // The null check guards the console view even though the field starts as an
            // EmptyAdAdapter.
            if (null == adAdapter || adAdapter instanceof EmptyAdAdapter) {
                status.setContent("无广告");
                status.setTip("没有设置广告适配器，请检查");
                status.setState(2);
                return status;
            }

            if (initialized.get()) {
                if (null != controller) {
                    // When onCheck fails, the explanation is still shown if present, with a tip
                    // that some ads were turned off.
                    if (controller.onCheck()) {
                        String explain = controller.onGetExplain();
                        if (null != explain) {
                            status.setContent(explain);
                            status.setState(1);
                        } else {
                            status.setTip("广告策略为空");
                            status.setState(4);
                        }
                    } else {
                        String explain = controller.onGetExplain();
                        if (null != explain) {
                            status.setContent(explain);
                        }
                        status.setTip("有的广告被关闭了，请检查");
                        status.setState(2);
                    }
                } else {
                    status.setTip("没有设置广告策略");
                    status.setState(4);
                }
            } else {
                // When init has not run, an agreed privacy policy means init was skipped, so it is
                // reported as a problem; otherwise it is only a warning.
                if (ActivityProvider.isPrivacyAgreed()) {
                    status.setTip("没有初始化广告");
                    status.setState(2);
                } else if (ActivityProvider.needsPrivacyAgreement()) {
                    status.setTip("没有同意隐私协议");
                    status.setState(4);
                } else {
                    status.setTip("没有初始化广告");
                    status.setState(4);
                }
            }

            return status;
        }
    }

    // Set by init only; nothing here resets it, so init cannot run again in the same process.
    private static final AtomicBoolean initialized = new AtomicBoolean(false);
    // Written by init with the wall clock time in milliseconds; 0 means init has not run.
    private static long initTime = 0;
}
