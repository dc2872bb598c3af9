/*
 * An adapter that never shows an ad. Every readiness check and every doShow method returns false,
 * the banner height is 0, and init, the lifecycle callbacks and the doHide methods do nothing. Any
 * caller that asks whether an ad is ready gets false from each isXxxReady method, so it should not
 * reach a show path. It extends BaseAdAdapter, so the public show, hide and listener methods come
 * from there and end in these do methods.
 */
package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * 空广告
 */
public class EmptyAdAdapter extends BaseAdAdapter {
    @Override
    public void init(@NonNull Application application) {
    }

    @Override
    public int getBannerHeight(@NonNull Context context) {
        // No banner is ever shown, so it takes no height.
        return 0;
    }

    @Override
    public String getName() {
        // The fixed name that identifies this adapter among the others.
        return "EmptyAd";
    }

    @Override
    public boolean isInterstitialReady(@NonNull Context context) {
        // Nothing is ever loaded, so no interstitial can be ready.
        return false;
    }

    @Override
    public boolean isInterstitialVideoReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean isBannerReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean isSplashReady(@NonNull Context context) {
        return false;
    }

    @Override
    public boolean isRewardReady(@NonNull Context context) {
        return false;
    }

    @Override
    public void onCreate(@NonNull Activity activity) {
    }

    @Override
    public void onDestroy(@NonNull Activity activity) {
    }

    @Override
    public void doHideBanner(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
    }

    @Override
    public void doHideNative(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
    }

    /**
     * Returning false reports the banner as not shown, even when a container is supplied.
     */
    @Override
    public boolean doShowBanner(@NonNull Context context, @Nullable ViewGroup container, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean doShowInterstitial(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean doShowNative(@NonNull Context context, @Nullable ViewGroup container, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    @Override
    public boolean doShowVideo(@NonNull Context context, @NonNull SceneInfo sceneInfo) {
        return false;
    }

    /**
     * The container is never touched, so a caller's splash layout stays empty.
     */
    @Override
    public boolean doShowSplash(@NonNull Context context, @Nullable ViewGroup container, @NonNull SceneInfo sceneInfo) {
        return false;
    }
}
