package com.ixtafen.config.platform

import android.app.Application
import androidx.annotation.CallSuper
import com.ixtafen.config.util.RemoteSourceDetector
import com.ixtafen.event.EwEventSDK
import com.ixtafen.status.StatusManager
import app.events.BannerEvent
import app.calls.CallSet
import app.config.ChainedConfigValue
import app.config.WebViewMessage

/**
 * ============================================================
 * BaseConfigPlatform
 *
 * 所有配置平台实现的抽象基类
 *
 * 功能：
 * 1. 维护配置平台的加载状态
 * 2. 提供上报属性的统一方法
 * 3. 定义配置平台的基本访问接口：
 *    - 获取值（ChainedConfigValue / Boolean）
 *    - 配置变化回调
 *    - 平台名称
 *
 * 使用场景：
 * - Firebase、Ixtafen、Umeng 等平台的基类
 * - 支持远程数据拉取、本地缓存、属性上报
 * ============================================================
 */
abstract class BaseConfigPlatform {

    // 配置加载状态：1=正在加载，2=加载完成，3=未开始/未初始化
    var status: Int = 3

    // 全局 Application 上下文，用于上报和状态管理
    private var application: Application? = null

    /**
     * 上报属性值到统计
     *
     * @param key   属性名
     * @param value 属性值
     *
     * 说明：
     * 1. 仅在 RemoteSourceDetector 启用时上报
     * 2. 同时设置属性本身和 "abtest" 用户属性
     * 3. 仅当值与已记录的状态值不同时才执行上报
     */
    protected fun reportProperty(key: String, value: String) {
        // Reporting is a no-op until initialize has stored the application.
        val app = application ?: return
        // Skips reporting when the value equals what StatusManager holds for the key, avoiding
        // duplicate property writes.
        if (RemoteSourceDetector.isEnabled() && value != StatusManager.getString(key)) {
            EwEventSDK.setUserProperty(app, key, value)

            // The same value is also sent under the fixed "abtest" property, so only the most
            // recent report is kept there.
            EwEventSDK.yifanPlatform.setUserProperty(app, "abtest", value)
        }
    }

    /**
     * 配置平台本身完成初始化时的回调
     *
     * @param application  全局 Application
     * @param callSet      配置完成后的监听器集合
     */
    @CallSuper
    open fun initialize(application: Application, callSet: CallSet<BannerEvent>) {
        // Subclasses must call this first; without it reportProperty silently does nothing.
        this.application = application
    }

    /**
     * 配置项变化回调方法
     * 用于平台覆盖此方法来响应本地或上报的配置值变化
     */
    abstract fun onKeyChanged(key: String, value: WebViewMessage, flag: Boolean)

    /**
     * 获取平台的配置值，返回 ChainedConfigValue 对象
     * @param key  配置 key
     * @return     ChainedConfigValue 或 null
     */
    abstract fun getValue2(key: String): ChainedConfigValue?

    /**
     * 获取平台特定的布尔类型值
     * 子类可覆盖以实现本地缓存或平台特定逻辑
     */
    abstract fun getBooleanValue(key: String): Boolean?

    /**
     * 返回平台名称标识，用于日志和调试
     * @return 平台名称
     */
    abstract fun getSourceName(): String
}
