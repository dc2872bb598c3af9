/*
 * Decides, per ad type, whether an ad may be shown, using a JSON config read through
 * ConfigManager, or the subclass's onGetDefConfig when no usable JSON exists. The can-show checks
 * read mutable state that the ad callbacks change: onAdShow arms a count of interstitials to skip,
 * and onAdClose restarts the interstitial cooldown, moves it after a rewarded video, or starts the
 * banner close cooldown. canShowInterstitial also changes state itself, since it uses up a skip
 * and clears the first-show flag. All of this is instance state with no locking, so calls are
 * expected from one thread.
 */
package com.ixtafen.lib.ad.controller;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.event.EventManager;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.config.ConfigManager;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.log.IxtafenLog;
import com.google.gson.annotations.SerializedName;

import util.GsonProvider;

import java.util.Locale;

/**
 * 广告控制器A，根据配置控制各广告位的显示逻辑
 * 广告控制配置json：
 * {
 * "insCtrl":             //插页
 * {
 * "switch":false,     //是否开启插页
 * "offset":1,         //从第几关开始显示
 * "firstCdTime":30,   //第一次显示插页的cd时间（秒）
 * "cdTime":60,        //插页cd时间（秒）
 * "step":2,           //展示插页后跳过插页的次数
 * "afVideoStep":2,    //看了激励视频之后免插屏的次数
 * "afVideoTime":30    //看了激励视频之后免插屏的时间（秒）
 * },
 * "insVideoCtrl":{"switch":false},  //插屏视频
 * "videoCtrl":{"switch":false},     //激励
 * "bannerCtrl":{"switch":false},    //banner
 * "splashCtrl":{"switch":false},    //开屏
 * "nativeCtrl":{"switch":false},    //原生
 * "cdTimeOnClose":30  //banner关闭后30秒内不再显示
 * }
 */
public abstract class AdControllerA implements IAdController {

    /**
     * Set once a non-empty JSON string has been read, even if parsing it failed, so the JSON is
     * not read again after that.
     */
    private boolean isInit = false;
    private int mInsStep = 0; //剩余免插屏次数
    private boolean isFirstShow = true; //第一次显示插屏
    @Nullable
    private CtrlConfig mDefConfig;
    @Nullable
    private CtrlConfig mConfig;
    /**
     * Time in milliseconds when a banner was last closed; 0 means no close has been recorded, so
     * there is no banner cooldown.
     */
    private long firstTimeBanner = 0;
    /**
     * Set when the controller is created, so the first interstitial cooldown is counted from
     * creation until an interstitial closes.
     */
    private long firstTime = System.currentTimeMillis(); //插屏CD计时起点

    /**
     * Loads the config lazily. If the JSON is missing or empty it is read again on the next call.
     * If it fails to parse, the default config is used from then on. Returns null only when there
     * is no JSON and onGetDefConfig returns null.
     */
    @Nullable
    private CtrlConfig initConfig() {
        if (!isInit) {
            String raw = onGetConfigJson();//获取配置Json
            if (raw != null && !raw.isEmpty()) {
                mConfig = CtrlConfig.formJson(raw);
                isInit = true;
            }
        }
        // This covers both parse failure and missing JSON. The default is cached, so
        // onGetDefConfig runs once unless it returns null.
        if (mConfig == null) {
            if (mDefConfig == null) {
                mDefConfig = onGetDefConfig();
            }
            mConfig = mDefConfig;
        }
        return mConfig;
    }

    /**
     * Closing a banner is allowed only when a positive close cooldown is configured.
     */
    @Override
    public boolean canCloseBanner() {
        CtrlConfig config = initConfig();
        return config != null && config.cdTimeOnClose > 0;
    }

    @Override
    public boolean canShowBanner(@NonNull SceneInfo sceneInfo) {
        // A must-be scene skips the switch and the cooldown; with a null config a banner is always
        // allowed.
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null) {
            if (!config.bannerCtrl.mSwitch) {
                IxtafenLog.logAdInfo("【canShowBanner】该广告位已被关闭");
                return false;
            }
            // For example, with cdTimeOnClose 30 and a close 10 s ago, 30000 - 10000 = 20000 ms
            // remain, so the banner is refused and 20 seconds is logged.
            long cdByClose = config.cdTimeOnClose * 1000L;
            long nowTime = System.currentTimeMillis();
            long newCdByClose = cdByClose - (nowTime - firstTimeBanner);
            if (firstTimeBanner > 0 && newCdByClose > 0) {
                IxtafenLog.logAdInfo("【canShowBanner】banner前面被关闭，如今CD剩余" + (newCdByClose / 1000) + "秒");
                return false;
            }
        }
        return true;
    }

    /**
     * The checks run in a fixed order: must-be, missing config (allow), switch, level offset,
     * pending skips, cooldown. A refused call before the skip check uses up no skip.
     */
    @Override
    public boolean canShowInterstitial(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        initConfig();
        CtrlConfig config = initConfig();
        if (config == null) {
            return true;
        }
        if (!config.insCtrl.mSwitch) {
            IxtafenLog.logAdInfo("【canShowInterstitial】该广告位已被关闭");
            return false;
        }
        int level = onGetLevelNum();
        // A level of -1 or below skips the offset check. With offset 3, levels 0 to 2 are refused.
        if (level > -1 && level < config.insCtrl.offset) {
            IxtafenLog.logAdInfo("【canShowInterstitial】关卡数限制:" + level + "/" + config.insCtrl.offset);
            return false;
        }
        // Each refused call here uses up one skip, whether or not the caller then shows anything.
        if (mInsStep > 0) {
            mInsStep--;
            IxtafenLog.logAdInfo("【canShowInterstitial】剩余免广告次数:" + mInsStep);
            return false;
        }
        // Elapsed time is truncated to whole seconds. For example, with firstCdTime 30 and 12 s
        // elapsed, 18 seconds is logged and an ad_call event flagged cd is sent.
        long time = (System.currentTimeMillis() - firstTime) / 1000;
        long cdTime = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
        if (time < cdTime) {
            IxtafenLog.logAdInfo("【canShowInterstitial】插屏CD剩余:" + (cdTime - time) + "秒");
            EventManager.logAdEvent(new AdEventInfo.Builder("ad_call")
                    .setAdType("interstitial")
                    .setFlags("cd")
                    .build());
            return false;
        }
        // After the first pass, later checks use cdTime instead of firstCdTime.
        isFirstShow = false;
        return true;
    }

    /**
     * Its own switch is checked first, then every interstitial rule applies, including using up a
     * skip and the shared cooldown.
     */
    @Override
    public boolean canShowInterstitialVideo(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null && !config.insVideoCtrl.mSwitch) {
            IxtafenLog.logAdInfo("【canShowInterstitialVideo】该广告位已被关闭");
            return false;
        }
        return canShowInterstitial(sceneInfo);
    }

    @Override
    public boolean canShowNative(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null && !config.nativeCtrl.mSwitch) {
            IxtafenLog.logAdInfo("【canShowNative】该广告位已被关闭");
            return false;
        }
        return true;
    }

    /**
     * Unlike the other checks, a must-be scene does not bypass the splash switch.
     */
    @Override
    public boolean canShowSplash(@NonNull SceneInfo sceneInfo) {
        CtrlConfig config = initConfig();
        if (config != null && !config.splashCtrl.mSwitch) {
            IxtafenLog.logAdInfo("【canShowSplash】该广告位已被关闭");
            return false;
        }
        return true;
    }

    @Override
    public boolean canShowVideo(@NonNull SceneInfo sceneInfo) {
        if (sceneInfo.isMustBe()) {
            return true;
        }
        CtrlConfig config = initConfig();
        if (config != null && !config.videoCtrl.mSwitch) {
            IxtafenLog.logAdInfo("【canShowVideo】该广告位已被关闭");
            return false;
        }
        return true;
    }

    /**
     * 广告关闭
     *
     * @param adInfo {@link AdInfo}
     */
    @Override
    public void onAdClose(AdInfo adInfo) {
        // This uses mConfig directly rather than initConfig, so the cooldown and skip adjustments
        // take effect only if the config was already loaded.
        if ("interstitial".equals(adInfo.getType())
                || "interstitial_video".equals(adInfo.getType())) {
            // Closing either interstitial type restarts the cooldown from now.
            firstTime = System.currentTimeMillis();
            CtrlConfig config = mConfig;
            if (config != null) {
                long cdTime = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
                IxtafenLog.logAdInfo("看了插屏，CD重置为" + cdTime + "秒");
            }
        } else if ("video".equals(adInfo.getType())) { //看了激励视频，免插屏
            CtrlConfig config = mConfig;
            if (config != null) {
                int insOutTime = isFirstShow ? config.insCtrl.firstCdTime : config.insCtrl.cdTime;
                // Moves the cooldown start so that at least afVideoTime seconds remain, without
                // shortening a longer wait. For example, with cdTime 60, afVideoTime 30 and 50 s
                // elapsed, start = min(50000, 30000) = 30000, leaving 30 s. With 10 s elapsed,
                // start stays 10000, leaving 50 s. If afVideoTime exceeds the cooldown, start
                // becomes 0 and the full cooldown restarts.
                long start = Math.max(0, Math.min(System.currentTimeMillis() - firstTime, (insOutTime - config.insCtrl.afVideoTime) * 1000L));
                firstTime = System.currentTimeMillis() - start;
                if (config.insCtrl.afVideoTime > 0) {
                    IxtafenLog.logAdInfo("看了激励视频，免插屏" + config.insCtrl.afVideoTime + "秒");
                }
                if (config.insCtrl.afVideoStep > 0) {
                    // Replaces any skips still pending rather than adding to them.
                    mInsStep = config.insCtrl.afVideoStep;
                    IxtafenLog.logAdInfo("看了激励视频，免插屏" + config.insCtrl.afVideoStep + "个");
                }
            }
        } else if ("banner".equals(adInfo.getType())) {
            // The close time is recorded only when a close cooldown is configured, so
            // canShowBanner never blocks otherwise.
            CtrlConfig config = initConfig();
            if (config != null && config.cdTimeOnClose > 0) {
                firstTimeBanner = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onAdShow(AdInfo adInfo) {
        // Skips are armed only when none are pending, so showing again during a skip run does not
        // extend it. For example, with step 2, the next two canShowInterstitial calls are refused
        // and the third goes on to the cooldown check.
        if ((adInfo.getType().equals("interstitial") || "interstitial_video".equals(adInfo.getType())) && mInsStep == 0) {
            CtrlConfig config = initConfig();
            if (config == null) {
                return;
            }
            if (config.insCtrl.step > 0) {
                mInsStep = config.insCtrl.step;
            }
        }
    }

    /**
     * 是否所有广告位都已开启
     */
    @Override
    public boolean onCheck() {
        // A null config counts as all enabled. The interstitial-video switch is not part of this
        // check.
        CtrlConfig config = initConfig();
        return config == null || (config.insCtrl.mSwitch && config.bannerCtrl.mSwitch && config.videoCtrl.mSwitch && config.splashCtrl.mSwitch && config.nativeCtrl.mSwitch);
    }

    /**
     * 广告控制器说明（广告参数）
     */
    @Override
    @Nullable
    public String onGetExplain() {
        // When onCheck is true because the config is null, initConfig is still null here, so the
        // result is null.
        if (onCheck()) {
            CtrlConfig config = initConfig();
            return config != null
                    ? "第" + config.insCtrl.offset + "关起,cd" + config.insCtrl.cdTime + "秒,间隔" + config.insCtrl.step + "关,看激励免插屏" + config.insCtrl.afVideoTime + "秒"
                    : null;
        } else {
            CtrlConfig config = initConfig();
            return config != null
                    ? String.format(Locale.getDefault(), "激励:%b,插屏:%b,banner:%b,开屏:%b,原生:%b",
                    config.videoCtrl.mSwitch, config.insCtrl.mSwitch,
                    config.bannerCtrl.mSwitch, config.splashCtrl.mSwitch,
                    config.nativeCtrl.mSwitch)
                    : null;
        }
    }

    /**
     * 配置Json，默认读取配置项EyewindAdConfigA
     */
    @Nullable
    @Override
    public String onGetConfigJson() {
        // Passes null as the default, so a missing key leads initConfig to the default config.
        return ConfigManager.getString("IxtafenAdConfigA", null);
    }

    /**
     * 默认配置，没有可用的配置Json时使用
     */
    public abstract CtrlConfig onGetDefConfig();

    /**
     * 获取当前关卡数
     */
    public abstract int onGetLevelNum();

    @Keep
    public static class CtrlConfig {
        public InsCtrl insCtrl = new InsCtrl();
        public InsVideoCtrl insVideoCtrl = new InsVideoCtrl();
        public VideoCtrl videoCtrl = new VideoCtrl();
        public BannerCtrl bannerCtrl = new BannerCtrl();
        public SplashCtrl splashCtrl = new SplashCtrl();
        public NativeCtrl nativeCtrl = new NativeCtrl();
        public int cdTimeOnClose = 0;

        /**
         * Any parse exception gives null, which initConfig treats like missing JSON and replaces
         * with the default config.
         */
        @Nullable
        public static CtrlConfig formJson(@NonNull String raw) {
            try {
                return GsonProvider.getGson().fromJson(raw, CtrlConfig.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Keep
        public static class InsCtrl {
            /**
             * The JSON key is switch, a Java keyword, so it is mapped onto mSwitch.
             */
            @SerializedName("switch")
            public boolean mSwitch = true;
            /**
             * These are in seconds. When Gson builds the object through the no-arg constructor,
             * keys absent from the JSON keep these values.
             */
            public int firstCdTime = 30;
            public int cdTime = 60;
            public int step = 0;
            public int offset = 1;
            public int afVideoTime = 0;
            public int afVideoStep = 0;
        }

        @Keep
        public static class InsVideoCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }

        @Keep
        public static class VideoCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }

        @Keep
        public static class BannerCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }

        @Keep
        public static class SplashCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }

        @Keep
        public static class NativeCtrl {
            @SerializedName("switch")
            public boolean mSwitch = true;
        }
    }

}
