/*
 * Answers each feature question with a static check. Most look for a library's entry class at run
 * time, some read switches and the region from the SDK local config, and several reuse another
 * answer. Nothing is cached, so every call repeats the class lookup or config read.
 */
package features;

import app.sdk.ActivityProvider;

import com.ixtafen.lib.core.config.SdkLocalConfig;

import util.ClassFinder;

/**
 * Which optional SDKs and modules the app carries: a library counts as present when its entry class
 * is found, and plugin switches come from the local SDK config.
 */
public class FeatureFlags {

    /**
     * A library counts as present when ClassFinder finds its class by name, so removing a
     * dependency turns its flag off without code changes.
     */
    private static boolean has(String className) {
        return ClassFinder.findClass(className) != null;
    }

    /**
     * Reads the local config from ActivityProvider on each call rather than holding it.
     */
    private static SdkLocalConfig config() {
        return ActivityProvider.getLocalConfig();
    }

    public static boolean hasFirebase() {
        return has("com.google.firebase.analytics.FirebaseAnalytics");
    }

    public static boolean hasUmeng() {
        return has("com.umeng.analytics.MobclickAgent");
    }

    public static boolean hasAdjust() {
        return has("com.adjust.sdk.Adjust");
    }

    public static boolean hasYFData() {
        return has("com.fineboost.sdk.dataacqu.YFDataAgent");
    }

    public static boolean hasQixun() {
        return has("com.yifants.sdk.SDKAgent");
    }

    public static boolean hasHuawei() {
        return has("com.huawei.agconnect.remoteconfig.AGConnectConfig");
    }

    public static boolean isMaxEnabled() {
        return has("com.applovin.sdk.AppLovinSdk");
    }

    public static boolean isAdmobEnabled() {
        return has("com.google.android.gms.ads.MobileAds");
    }

    /**
     * Another spelling of isAdmobEnabled, with the same result.
     */
    public static boolean isAdMobEnabled() {
        return isAdmobEnabled();
    }

    public static boolean isTopOnEnabled() {
        return has("com.anythink.core.api.ATSDK");
    }

    public static boolean isHuaweiEnabled() {
        return has("com.huawei.hms.ads.HwAds");
    }

    public static boolean isBillingEnabled() {
        return has("com.android.billingclient.api.BillingClient");
    }

    public static boolean isPolicyCheckEnabled() {
        return has("com.ixtafen.policy.EwPolicySDK");
    }

    /**
     * Refreshing follows the policy-check test, so both are on or off together.
     */
    public static boolean isPolicyRefreshEnabled() {
        return isPolicyCheckEnabled();
    }

    public static boolean useBannerSizeHelper() {
        return has("ads.BannerSizeHelper");
    }

    /**
     * Revenue in CPM (per thousand impressions) comes from TopOn.
     */
    public static boolean isCpmRevenue() {
        return isTopOnEnabled();
    }

    public static boolean isMaxReportEnabled() {
        return isMaxEnabled();
    }

    public static boolean isTaichiEnabled() {
        return config().getPluginConfig().isTaichiEnabled();
    }

    /**
     * Needs both the Adjust classes and the plugin switch; with the library missing, the config is
     * not read.
     */
    public static boolean isAdjustEnabled() {
        return hasAdjust() && config().getPluginConfig().isAdjustEnabled();
    }

    /**
     * Adjust reads the IMEI and OAID only inside China.
     */
    public static boolean isAttributionListenerEnabled() {
        return hasAdjust() && config().isInChina();
    }

    /**
     * Same condition as isAttributionListenerEnabled.
     */
    public static boolean isDelegateListenerEnabled() {
        return hasAdjust() && config().isInChina();
    }

    public static boolean isEventEnabled() {
        return config().canInitEvent();
    }

    public static boolean isExitReportEnabled() {
        return hasUmeng();
    }

    /**
     * Debug tools follow the debug flag as ActivityProvider reports it.
     */
    public static boolean isDebugToolsEnabled() {
        return ActivityProvider.isDebug();
    }

    /**
     * Inside China the privacy dialog asks for agreement; elsewhere a notice is shown.
     */
    public static boolean isPrivacyDialogEnabled() {
        return config().isInChina();
    }

    /**
     * The complement of isPrivacyDialogEnabled, so exactly one of the two is true for a given
     * config.
     */
    public static boolean isPrivacyNoticeEnabled() {
        return !config().isInChina();
    }
}
