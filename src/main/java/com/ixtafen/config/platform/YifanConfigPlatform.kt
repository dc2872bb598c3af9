package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.yifants.sdk.SDKAgent
import app.events.BannerEvent
import app.calls.CallSet
import app.quavaza.QuavaZaConfig
import app.mainthread.MainThreadHandler
import app.config.ChainedConfigValue
import app.config.StringConfigValue

/**
 * ============================================================
 * YifanConfigPlatform
 *
 * 一凡远程配置平台实现类
 *
 * 功能：
 * 1. 初始化一凡配置平台
 * 2. 延迟一定时间后触发配置加载完成
 * 3. 加载 params_config 并通知外部监听器
 * 4. 提供远程配置值获取接口
 * 5. 提供平台名称标识
 *
 * 使用场景：
 * - 集成 一凡远程配置
 * - 配合 ConfigProxy 提供统一配置访问接口
 * ============================================================
 */
class YifanConfigPlatform : ParamsConfigPlatform() {

    /**
     * 初始化一凡配置平台
     *
     * @param application 全局 Application
     * @param callSet     配置完成后的监听器集合
     *
     * 流程：
     * 1. 调用父类初始化方法
     * 2. 启动延迟任务 onParamsLoaded，约 200ms 后执行
     */
    override fun initialize(application: Application, callSet: CallSet<BannerEvent>) {
        super.initialize(application, callSet)
        // There is no fetch; after 200 ms the current online params are simply read.
        MainThreadHandler.postDelayed({ onParamsLoaded(callSet) }, 200L)
    }

    /**
     * 配置加载完成回调
     *
     * 流程：
     * 1. 加载参数配置
     * 2. 打印日志
     * 3. 触发通用配置回调（configStore）
     * 4. 通知外部监听器
     * 5. 回调 CallSet 中的所有监听器
     */
    private fun onParamsLoaded(callSet: CallSet<BannerEvent>) {
        loadParamsConfig()
        QuavaZaConfig.log("onParamsLoaded")
        EwAnalyticsSDK.getConfigStore()?.onConfigLoaded()
        EwConfigSDK.analyticsListener?.onConfigLoaded()
        callSet.forEachCall { notifyListener() }
    }

    /**
     * 获取远程配置值
     *
     * @param key 配置 key
     * @return    ChainedConfigValue 或 null
     * 通过 一凡提供的 SDKAgent.getOnlineParam 获取远程值
     * 若为空，返回 null
     */
    override fun getValue2(key: String): ChainedConfigValue? {
        // A null online param yields null, letting callers fall back to other sources.
        val strValue = SDKAgent.getOnlineParam(key) ?: return null
        return StringConfigValue(EwAnalyticsSDK.ValueSource.REMOTE, strValue)
    }

    /**
     * 返回平台名称标识
     */
    override fun getSourceName(): String = "yifan_config_data"

}
