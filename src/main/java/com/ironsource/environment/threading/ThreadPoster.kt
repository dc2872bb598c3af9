/*
 * Runs Runnables on the main thread or on one shared background thread, either immediately or
 * after a delay in milliseconds. The background thread is started and given its handler during
 * object initialisation, before any post can reach it. Only main-thread posts can be removed
 * again.
 */
package com.ironsource.environment.threading

import android.os.Handler
import android.os.Looper

object ThreadPoster {

    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val backgroundThread: DelayedHandlerThread

    init {
        // The thread is started before attachHandler, so its looper is available when the handler
        // is built.
        backgroundThread = DelayedHandlerThread("background")
        backgroundThread.start()
        backgroundThread.attachHandler()
    }

    fun postToMain(action: Runnable) {
        // A zero delay still queues the action behind already-pending main-thread messages rather
        // than running it inline.
        postToMainDelayed(action, 0L)
    }

    fun postToBackground(action: Runnable) {
        postToBackgroundDelayed(action, 0L)
    }

    @JvmStatic
    fun postToMainDelayed(action: Runnable, delayMs: Long) {
        mainHandler.postDelayed(action, delayMs)
    }

    @JvmStatic
    fun postToBackgroundDelayed(action: Runnable, delayMs: Long) {
        backgroundThread.postDelayed(action, delayMs)
    }

    @JvmStatic
    fun removeFromMain(action: Runnable) {
        mainHandler.removeCallbacks(action)
    }
}
