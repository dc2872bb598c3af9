package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import app.events.BannerEvent
import app.calls.CallSet
import app.quavaza.QuavaZaConfig
import app.mainthread.MainThreadHandler
import app.remoteconfig.RemoteConfigProxyValue
import app.config.ChainedConfigValue

/**
 * ============================================================
 * FirebaseConfigPlatform
 *
 * 继承 ParamsConfigPlatform，实现 Firebase Remote Config 配置平台
 *
 * 功能：
 * 1. 初始化 Firebase Remote Config
 * 2. 异步拉取云端配置
 * 3. 将原生 Firebase 配置值封装为 ChainedConfigValue
 * 4. 配置加载完成后触发回调
 * 5. 提供平台名称标识
 *
 * 使用场景：
 * - 集成 Firebase 远程配置功能
 * - 配合 ConfigProxy 实现统一配置管理
 * ============================================================
 */
class FirebaseConfigPlatform : ParamsConfigPlatform() {

    /**
     * 初始化 Firebase 平台
     *
     * @param application 全局 Application
     * @param callSet     配置完成后的监听器集合
     *
     * 流程：
     * 1. 设置状态为加载中
     * 2. 获取 Firebase 实例
     * 3. 设置最小拉取间隔（1小时）
     * 4. 异步拉取云端配置
     * 5. 激活配置并回调 onFirebaseActive
     */
    override fun initialize(application: Application, callSet: CallSet<BannerEvent>) {
        super.initialize(application, callSet)
        status = 1
        QuavaZaConfig.log("initialize Firebase Remote Config")
        val builder: FirebaseRemoteConfigSettings.Builder = FirebaseRemoteConfigSettings.Builder()
        // 3600 seconds: fetches within an hour of the last one are served from Firebase's cache.
        builder.setMinimumFetchIntervalInSeconds(3600)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(builder.build())
        // Listeners are notified once fetch and activate complete, whether or not they succeed;
        // on failure the cached or default values are used.
        remoteConfig.fetch().addOnCompleteListener {
            remoteConfig.activate().addOnCompleteListener { onFirebaseActive(callSet) }
        }
    }

    /**
     * 配置激活成功回调
     *
     * 流程：
     * 1. 加载 params_config 配置
     * 2. 标记状态为已加载
     * 3. 打印日志
     * 4. 在主线程执行 onParamsLoaded
     */
    private fun onFirebaseActive(callSet: CallSet<BannerEvent>) {
        // Params are read after activate so they reflect the fetched values, not the defaults.
        loadParamsConfig()
        status = 2
        QuavaZaConfig.log("initialize Firebase Remote Config Success!")
        // Status becomes 2 before listeners run on the main thread, so they observe a loaded
        // state.
        MainThreadHandler.post { onParamsLoaded(callSet) }
    }

    /**
     * 配置加载完成回调
     *
     * 功能：
     * 1. 打印日志
     * 2. 调用 configStore 上层管理者逻辑
     * 3. 通知所有注册的 CallSet
     * 4. 通知外部 analyticsListener
     */
    private fun onParamsLoaded(callSet: CallSet<BannerEvent>) {
        QuavaZaConfig.log("onParamsLoaded")
        EwAnalyticsSDK.getConfigStore()?.onConfigLoaded()
        callSet.forEachCall { notifyListener() }
        EwConfigSDK.analyticsListener?.onConfigLoaded()
    }

    /**
     * 获取云端配置值
     *
     * @param key 配置 key
     * @return    ChainedConfigValue
     * 将 Firebase 原生 FirebaseRemoteConfigValue 封装为 RemoteConfigProxyValue
     */
    override fun getValue2(key: String): ChainedConfigValue? {
        // Never returns null: Firebase yields a value even for unknown keys, so the
        // override-then-platform chain stops here.
        return RemoteConfigProxyValue(FirebaseRemoteConfig.getInstance().getValue(key))
    }

    /**
     * 返回平台名称标识
     */
    override fun getSourceName(): String = "firebase_config_data"
}
