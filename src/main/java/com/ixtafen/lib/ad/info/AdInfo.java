/*
 * Holds one ad's descriptive fields (platform, type, code, an optional scene and an optional extra
 * object) plus its revenue amount and currency, all filled in by the caller through plain setters.
 * Revenue is resolved lazily: the first read of getRevenuePrice asks whichever revenue tracker the
 * feature flags enable and caches the answer in the same field that setRevenuePrice writes.
 */
package com.ixtafen.lib.ad.info;

import androidx.annotation.Nullable;

import features.FeatureFlags;

import ads.AdmobRevenueTracker;
import ads.MaxRevenueTracker;

/**
 * 定义广告实体
 */
public class AdInfo {
    @Nullable
    private SceneInfo sceneInfo;
    private String platform;
    private String type;
    /**
     * 该广告code
     */
    private String code;
    /**
     * 补充信息
     */
    @Nullable
    private Object object;

    /**
     * -1 means "not resolved yet"; any other value, including 0, is returned unchanged by
     * getRevenuePrice.
     */
    private double revenuePrice = -1;
    private String revenueCurrencyCode;

    public double getRevenuePrice() {
        // Max is checked before AdMob, so with both flags on only the Max tracker is used; with
        // neither on, the price is fixed at 0. If a tracker itself returns -1, the lookup runs
        // again on the next call.
        if (revenuePrice == -1) {
            if (FeatureFlags.isMaxEnabled()) {
                revenuePrice = MaxRevenueTracker.getMaxRevenue(this);
            } else if (FeatureFlags.isAdmobEnabled()) {
                revenuePrice = AdmobRevenueTracker.getRevenueValue(this);
            } else {
                revenuePrice = 0;
            }
        }
        return revenuePrice;
    }

    public String getCode() {
        return code;
    }

    /**
     * @return 补充信息
     */
    public Object getObject() {
        return object;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRevenueCurrencyCode() {
        return revenueCurrencyCode;
    }

    @Nullable
    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public String getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRevenueCurrencyCode(String revenueCurrencyCode) {
        this.revenueCurrencyCode = revenueCurrencyCode;
    }

    public void setRevenuePrice(double revenuePrice) {
        this.revenuePrice = revenuePrice;
    }

    public void setSceneInfo(@Nullable SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public void setType(String type) {
        this.type = type;
    }
}
