/*
 * Reads Android system properties by reflecting on the SystemProperties class, returning null or a
 * default when reflection fails.
 */
package com.ixtafen.config.util

object SystemPropertyReader {

    /**
     * 根据通过反射获取系统属性
     */
    fun getSystemProperty(key: String): String? {
        return try {
            val spClz = Class.forName("android.os.SystemProperties")
            val method = spClz.getMethod("get", String::class.java)
            method?.isAccessible = true
            // The method is static, so the receiver is null.
            method?.invoke(null, key)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 根据属性名，通过反射读取系统属性，只能读取布尔类型值
     */
    fun getBooleanProperty(key: String, defaultValue: Boolean = false): Boolean {
        return try {
            // toBoolean is true only for "true" in any case; the default applies when the lookup
            // fails.
            getSystemProperty(key)?.toBoolean() ?: defaultValue
        } catch (e: Exception) { defaultValue }
    }
}
