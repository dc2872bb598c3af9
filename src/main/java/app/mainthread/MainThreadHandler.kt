/*
 * Handler on the main looper with one shared instance, whose static post and postDelayed helpers
 * run runnables on the main thread, immediately or after the given milliseconds.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import android.os.Message

class MainThreadHandler : Handler {
    private var suppressed = false

    companion object {
        @JvmStatic
        val instance: MainThreadHandler = MainThreadHandler()

        fun post(runnable: Runnable) {
            instance.post(runnable)
        }

        fun postDelayed(runnable: Runnable, delayMillis: Long) {
            instance.postDelayed(runnable, delayMillis)
        }

    }

    constructor() : super(Looper.getMainLooper(), null) {
    }

    constructor(looper: Looper, callback: Callback?) : super(looper, callback) {
    }

    /**
     * Every message, posted runnables included, passes through here and is dropped without running
     * while suppressed is true.
     */
    override fun dispatchMessage(msg: Message) {
        if (!suppressed) {
            super.dispatchMessage(msg)
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
}
