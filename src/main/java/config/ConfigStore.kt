package config

import app.config.WebViewMessage

/**
 * Hooks of the remote-config SDK: a value read for the first time, a stored value that the remote
 * source changed, and the platform's values loaded.
 */
interface ConfigStore {
    fun onParamGet(key: String, value: WebViewMessage)

    /**
     * Gets the stored value from before the change as oldValue, beside the new one.
     */
    fun onParamChanged(key: String, value: WebViewMessage, oldValue: WebViewMessage)

    fun onConfigLoaded()
}
