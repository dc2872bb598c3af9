/*
 * A HandlerThread that posts delayed tasks to its own looper. attachHandler needs the thread
 * started first, because the looper exists only once the thread runs. Tasks posted before
 * attachHandler are silently dropped.
 */
package com.ironsource.environment.threading

import android.os.Handler
import android.os.HandlerThread

class DelayedHandlerThread(
    name: String,
) : HandlerThread(name) {

    private var handler: Handler? = null

    fun attachHandler() {
        handler = Handler(looper)
    }

    fun postDelayed(task: Runnable, delayMs: Long) {
        handler?.postDelayed(task, delayMs)
    }
}
