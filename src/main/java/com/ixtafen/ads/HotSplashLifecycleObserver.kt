package com.ixtafen.ads

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Loads the hot-start interstitial when the app goes to the background and shows it when the app
 * comes back; the first start of the process shows none.
 */
internal class HotSplashLifecycleObserver : LifecycleEventObserver {
    /**
     * False until the first stop, so the first ON_START of the process shows nothing.
     */
    private var stopped = false

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            // Set before loading and never cleared, so every later start shows the hot splash.
            stopped = true
            AdsManager.loadHotSplash()
        } else if (event == Lifecycle.Event.ON_START && stopped) {
            AdsManager.showHotSplash()
        }
    }
}
