/*
 * Base class for ad providers. It holds the activity, the unit id and the listener, a handler on
 * the main looper for posted work, and a one-shot result callback.
 */
package com.ixtafen.ads

import android.app.Activity
import android.os.Handler
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult

abstract class AdProvider(
    private val activity: Activity,
    private val adUnitId: String,
    private val listener: AdListener
) {

    private var callback: ((AdResult) -> Unit)? = null
    protected val retryLimit: Int = 2
    protected val cacheLimit: Int = 7
    protected val handler: Handler = Handler(activity.mainLooper)
    private val enabled: Boolean = isAdUnitEnabled(adUnitId)

    abstract fun show(
        callback: ((AdResult) -> Unit)? = null
    )

    protected fun setCallback(callback: ((AdResult) -> Unit)?) {
        this.callback = callback
    }

    /**
     * Invokes the stored callback at most once. Clearing it turns later calls into no-ops until
     * setCallback stores another callback.
     */
    fun notifyResult(result: AdResult) {
        callback?.invoke(result)
        callback = null
    }

}
