package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import app.events.BannerEvent
import app.calls.CallSet
import app.quavaza.QuavaZaConfig
import app.mainthread.MainThreadHandler
import app.config.ChainedConfigValue
import app.config.StringConfigValue

/**
 * ============================================================
 * CustomConfigPlatform
 *
 * 自定义远程配置平台
 *
 * 功能：
 * 1. 将远程参数映射为远程值
 * 2. 延迟一定时间后加载参数配置并触发配置初始化完成回调
 * 3. 提供配置值的获取接口
 * 4. 提供平台名称标识
 * ============================================================
 */
class CustomConfigPlatform : ParamsConfigPlatform() {

    /**
     * 初始化自定义远程配置平台
     *
     * @param application 全局 Application
     * @param callSet     配置完成后的监听器集合
     *
     * 流程：
     * 1. 调用父类初始化方法
     * 2. 启动延迟任务（200ms）
     * 3. 延迟任务内调用 onParamsLoaded 标记配置完成
     */
    override fun initialize(application: Application, callSet: CallSet<BannerEvent>) {
        // The 200 ms delay runs on the main thread; no fetch happens here, params are read from
        // the reporter when it fires.
        super.initialize(application, callSet)
        MainThreadHandler.postDelayed({ onParamsLoaded(callSet) }, 200L)
    }

    /**
     * 配置加载完成回调
     *
     * 流程：
     * 1. 加载参数配置
     * 2. 打印日志
     * 3. 回调 configStore 和外部监听器
     */
    private fun onParamsLoaded(callSet: CallSet<BannerEvent>) {
        // Params must load before the listeners run so they see the parsed entries.
        loadParamsConfig()

        QuavaZaConfig.log("onParamsLoaded")

        // 触发通用配置加载回调
        EwAnalyticsSDK.getConfigStore()?.onConfigLoaded()
        // 触发外部监听器
        EwConfigSDK.analyticsListener?.onConfigLoaded()
        // 通知监听链
        callSet.forEachCall { notifyListener() }
    }

    /**
     * 获取远程配置值
     *
     * @param key 配置 key
     * @return    ChainedConfigValue 或 null
     */
    override fun getValue2(key: String): ChainedConfigValue? {
        // A missing reporter or missing param both yield null, so callers cannot tell them apart.
        val strValue = EwConfigSDK.reporter?.getOnlineParam(key) ?: return null
        return StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, strValue)
    }

    /**
     * 返回平台名称标识
     */
    override fun getSourceName(): String = "custom_config_data"

}
