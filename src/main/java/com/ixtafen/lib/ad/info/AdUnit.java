package com.ixtafen.lib.ad.info;

/**
 * 广告单元: the ad type ("banner", "interstitial", "video", ...) and its ad ID.
 */
public class AdUnit {
    /**
     * code holds the ad ID used for this type.
     */
    public String type;
    public String code;
}
