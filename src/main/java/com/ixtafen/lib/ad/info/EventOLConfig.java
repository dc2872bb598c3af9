/*
 * Flags that turn individual ad event types on or off. By default the playback events are on and
 * the load and error events are off. get() overlays them with values parsed from the JSON stored
 * under the config key "IxtafenEventConfig", then returns this same instance.
 */
package com.ixtafen.lib.ad.info;

import com.ixtafen.lib.config.ConfigManager;
import com.google.gson.annotations.Expose;

import util.GsonProvider;

import java.util.concurrent.atomic.AtomicBoolean;

public class EventOLConfig {
    @Expose(deserialize = false, serialize = false)
    private final AtomicBoolean isInit = new AtomicBoolean(false);

    public boolean onAdLoad = false;
    public boolean onAdLoadStart = false;
    public boolean onAdLoadFail = false;
    public boolean onAdError = false;

    /** 视频播放事件 */
    public boolean onAdCallVideo = true;
    /** 插页广告播放事件 */
    public boolean onAdCallInterstitial = true;
    /** 横幅广告播放事件 */
    public boolean onAdCallBanner = true;
    /** 开屏广告播放事件 */
    public boolean onAdCallSplash = true;

    public EventOLConfig get() {
        // isInit is set only after a successful parse. While the key is missing, empty or
        // unparsable, or parses to null, each call reads the config again and the current values
        // stay.
        if (!isInit.get()) {
            String config = ConfigManager.getString("IxtafenEventConfig", null);
            if (config != null && !config.isEmpty()) {
                try {
                    EventOLConfig olConfig = GsonProvider.getGson().fromJson(config, EventOLConfig.class);
                    if (olConfig != null) {
                        // Keys absent from the JSON keep the field defaults, because Gson builds
                        // olConfig through the class's no-argument constructor.
                        this.onAdLoad = olConfig.onAdLoad;
                        onAdLoadStart = olConfig.onAdLoadStart;
                        onAdLoadFail = olConfig.onAdLoadFail;
                        onAdError = olConfig.onAdError;
                        this.onAdCallVideo = olConfig.onAdCallVideo;
                        this.onAdCallInterstitial = olConfig.onAdCallInterstitial;
                        this.onAdCallBanner = olConfig.onAdCallBanner;
                        this.onAdCallSplash = olConfig.onAdCallSplash;
                        this.isInit.set(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return this;
    }
}
