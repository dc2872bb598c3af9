package com.ixtafen.lib.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ixtafen.lib.ad.info.SceneInfo;

import listener.AdEventListener;

/**
 * 广告代理类<br>
 * 实现此接口来对接广告sdk
 */
public interface AdAdapter<T> {

    /**
     * 初始化广告对接方
     */
    void init(@NonNull Application application);

    /**
     * 当前banner广告的高度
     */
    int getBannerHeight(@NonNull Context context);

    /**
     * 当前广告对接方名称
     */
    String getName();

    /**
     * 添加广告监听
     */
    void addListener(@NonNull AdEventListener<T> listener);

    /**
     * 移除广告监听
     */
    void removeListener(@NonNull AdEventListener<T> listener);

    /**
     * 隐藏banner广告
     */
    void hideBanner(@NonNull Context context, @NonNull SceneInfo sceneInfo);

    /**
     * 当前是否有插页广告可用
     */
    boolean isInterstitialReady(@NonNull Context context);

    /**
     * 显示插页广告
     */
    boolean showInterstitial(@NonNull Context context, @NonNull SceneInfo sceneInfo, @NonNull AdEventListener<T> listener);

    /**
     * 隐藏原生广告
     */
    void hideNative(@NonNull Context context, @NonNull SceneInfo sceneInfo);

    /**
     * 当前是否有插页视频广告可用
     */
    boolean isInterstitialVideoReady(@NonNull Context context);

    /**
     * 显示激励广告
     */
    boolean showVideo(@NonNull Context context, @NonNull SceneInfo sceneInfo, @NonNull AdEventListener<T> listener);

    /**
     * 显示banner广告
     */
    boolean showBanner(@NonNull Context context, ViewGroup container, @NonNull SceneInfo sceneInfo);

    /**
     * 显示开屏广告
     */
    boolean showSplash(@NonNull Context context, @NonNull ViewGroup container, @NonNull SceneInfo sceneInfo, @NonNull AdEventListener<T> listener);

    /**
     * banner广告是否准备就绪
     */
    boolean isBannerReady(@NonNull Context context);

    /**
     * 显示原生广告
     */
    boolean showNative(@NonNull Context context, @NonNull ViewGroup container, @NonNull SceneInfo sceneInfo);

    /**
     * 对应Activity的onResume生命周期
     */
    void onResume(@NonNull Activity activity);

    /**
     * 对应Activity的onPause生命周期
     */
    void onPause(@NonNull Activity activity);

    /**
     * 对应Activity的onCreate生命周期
     */
    void onCreate(@NonNull Activity activity);

    /**
     * 对应Activity的onDestroy生命周期
     */
    void onDestroy(@NonNull Activity activity);

    /**
     * 获取用于展示广告的Context
     */
    Context wrapContext(@NonNull Context context, @NonNull Activity activity);

    /**
     * 判断开屏广告是否加载完毕
     */
    boolean isSplashReady(@NonNull Context context);

    /**
     * 判断是否有激励视频广告
     */
    boolean isRewardReady(@NonNull Context context);
}
