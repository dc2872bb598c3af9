/*
 * Static entry point for SDK-wide state. init must run first: it stores the Context, initialises
 * PrefsStore and the local config, and hands the privacy result to the launch tracker, all only
 * once. Most accessors then delegate to SdkLocalConfig, FeatureFlags or PrefsStore. The privacy
 * answer comes from isPrivacyAgreed, which reads the stored "is_agree_privacy" flag and, when
 * enabled, a policy check; getConfigOptions and the tracker both reuse it through PrivacyChecker.
 */
package app.sdk;

import android.content.Context;

import androidx.annotation.Nullable;

import app.session.LaunchTracker;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.log.IxtafenLog;

import policy.PolicyHelper;

import privacy.PrivacyGate;

import features.FeatureFlags;

import prefs.PrefsStore;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityProvider {
    /**
     * Public and also returned by getLocalConfig. Every channel, debug and China getter and setter
     * reads or writes this one object.
     */
    public final static SdkLocalConfig config = new SdkLocalConfig();
    private static Context context;
    private final static LaunchTracker analytics = new LaunchTracker();
    private final static AtomicBoolean initialized = new AtomicBoolean(false);
    @Nullable
    private static String platform;

    /**
     * Computed once and then cached. Flags are tried in a fixed order and the first enabled one
     * wins: with AdMob and Huawei both enabled the result is "AdMob". When none is enabled the
     * result is "Other".
     */
    public static String getPlatform() {
        if (platform == null) {
            if (FeatureFlags.isMaxEnabled()) {
                platform = "MAX";
            } else if (FeatureFlags.isAdMobEnabled()) {
                platform = "AdMob";
            } else if (FeatureFlags.isTopOnEnabled()) {
                platform = "TopON";
            } else if (FeatureFlags.isHuaweiEnabled()) {
                platform = "Huawei";
            } else {
                platform = "Other";
            }
        }
        return platform;
    }

    public static void init(Context context) {
        // getAndSet lets only the first call through. A later call with another Context changes
        // nothing.
        if (!initialized.getAndSet(true)) {
            IxtafenLog.logSdkInfo("【核心库】初始化成功");
            ActivityProvider.context = context;
            PrefsStore.init(context);
            config.init(context);
            // The privacy answer is taken at this moment. Consent stored later through
            // setPrivacyAgreed is not passed to the tracker here.
            analytics.loadVersionInfo(context, privacyCheck.isAdAllowed());
        }
    }

    private static class PrivacyChecker implements PrivacyGate {
        @Override
        public boolean isAdAllowed() {
            return isPrivacyAgreed();
        }
    }

    private static PrivacyGate privacyCheck = new PrivacyChecker();

    /**
     * Relies on the Context stored by init. With policy checks on, either the policy result or the
     * stored flag is enough. Otherwise only the stored flag counts, which defaults to false.
     */
    public static boolean isPrivacyAgreed() {
        if (FeatureFlags.isPolicyCheckEnabled()) {
            return PolicyHelper.checkPolicy(context) || PrefsStore.getBoolean("is_agree_privacy", false);
        }
        return PrefsStore.getBoolean("is_agree_privacy", false);
    }

    public static LaunchTracker getAnalytics() {
        return analytics;
    }

    /**
     * Whether the current version is taken as the first version on a first launch; the same rule
     * as the launch tracker's.
     */
    public static boolean getConfigOptions() {
        // Gives the same privacy result that init passed to the launch tracker.
        return privacyCheck.isAdAllowed();
    }

    public static long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Privacy agreement is required inside China only.
     */
    public static boolean isPrivacyRequired() {
        return config.isInChina();
    }

    public static boolean isAdmobAvailable() {
        return FeatureFlags.isAdmobEnabled();
    }

    public static String getChannel() {
        return config.getChannel();
    }

    public static String getConfigMode() {
        return config.getConfigMode();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The install attribution Adjust last reported; empty until it reports one.
     */
    public static Attribution getAttribution() {
        return attribution;
    }

    /**
     * One shared object is always returned. Its creative stays null until setCreative is called.
     */
    private static final Attribution attribution = new Attribution();

    public static class Attribution {
        private String creative;

        public String getCreative() {
            return creative;
        }

        public void setCreative(String creative) {
            this.creative = creative;
        }
    }

    public static String getAppId() {
        return config.getIxtafenAppId();
    }

    public static SdkLocalConfig getLocalConfig() {
        return config;
    }

    public static boolean isDebug() {
        return config.isDebug();
    }

    public static boolean isInChina() {
        return config.isInChina();
    }

    /**
     * True when the launch tracker reports the app version unchanged.
     */
    public static boolean isReady() {
        return analytics.isVersionUnchanged();
    }

    public static void setPrivacyAgreed(boolean isPrivacyAgreed) {
        // Written under the key isPrivacyAgreed reads, so the next check sees it. The tracker
        // keeps the value it got at init.
        PrefsStore.putBoolean("is_agree_privacy", isPrivacyAgreed);
    }

    public static void setChannel(String channel) {
        // Changes the shared config object, so getChannel returns the new value right away.
        config.setChannel(channel);
    }

    public static void setDebug(boolean isDebug) {
        config.setDebug(isDebug);
    }

    public static void setInChina(boolean isInChina) {
        config.setInChina(isInChina);
    }

}
