/*
 * Declares the ad strategy a controller supplies: a yes-or-no check per ad format for a given
 * scene, show and close notices carrying the ad, a check on whether all ads are on, and an
 * explanation and config JSON that may each be null.
 */
package com.ixtafen.lib.ad.controller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * 广告策略控制器
 */
public interface IAdController {

    /**
     * banner关闭时是否隐藏banner
     */
    boolean canCloseBanner();

    boolean canShowBanner(@NonNull SceneInfo sceneInfo);

    boolean canShowInterstitial(@NonNull SceneInfo sceneInfo);

    boolean canShowInterstitialVideo(@NonNull SceneInfo sceneInfo);

    boolean canShowNative(@NonNull SceneInfo sceneInfo);

    boolean canShowSplash(@NonNull SceneInfo sceneInfo);

    boolean canShowVideo(@NonNull SceneInfo sceneInfo);

    void onAdClose(AdInfo adInfo);

    void onAdShow(AdInfo adInfo);

    /**
     * 所有广告是否都开启
     */
    boolean onCheck();

    /**
     * 广告控制器说明
     */
    @Nullable
    String onGetExplain();

    /**
     * 配置Json
     */
    @Nullable
    String onGetConfigJson();
}
