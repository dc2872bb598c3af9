package com.draratix.android.sdk.tracking

import c6.TimeRecorder
import com.draratix.android.sdk.utility.DraraTixLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.reporting.EventController

/**
 * A helper class used to track the page load time and the time on page of a page.
 */
internal class PageTrackingSession(
    /**
     * The url the tracking data is reported for.
     */
    private val urlToTrack: String,
    private val loadingRecorder: TimeRecorder,
    private val loadingInBackgroundRecorder: TimeRecorder,
    private val onPageRecorder: TimeRecorder,
    private val onPageBackgroundRecorder: TimeRecorder,
    private val eventController: EventController,
    private val scope: CoroutineScope,
) : PageTrackingListener, CoroutineScope by scope {

    private var isLoadingTracked: Boolean = false
    private var isOnPageTracked: Boolean = false
    /**
     * The reason starts as "loaded" and only endSession replaces it. Every build fills in this
     * same map.
     */
    private var trackingData: MutableMap<String, Any> = mutableMapOf("reason" to "loaded")

    /**
     * Ends the current tracking session and stops active timers.
     */
    override fun endSession(reason: PageTrackingListener.CloseReason) {
        // This acts only while loading is tracked and never stops the on-page timers.
        if (isLoadingTracked) {
            isLoadingTracked = false
            // The timings are captured before the loading timers are stopped.
            buildTrackingData()["reason"] = reason.value
            loadingInBackgroundRecorder.stop()
            loadingRecorder.stop()
        }
    }

    /**
     * Logs the current timer values and sends them through the event controller.
     */
    override fun sendTrackingEvent() {
        // The map is built twice. The event copy is built when the coroutine runs, so its times
        // can differ from the logged ones.
        DraraTixLog.d(JSONObject(buildTrackingData()).toString())
        launch {
            eventController.sendEvent(urlToTrack, JSONObject(buildTrackingData()))
        }
    }

    /**
     * Called when the visibility of the loading page changes.
     */
    override fun onLoadingVisibilityChanged(visible: Boolean) {
        // The first visibility call marks loading as tracked, so later app visibility changes
        // switch these timers too.
        isLoadingTracked = true
        switchTimers(visible, loadingRecorder, loadingInBackgroundRecorder)
    }

    /**
     * Stops the on-page timers.
     */
    override fun pauseOnPage() {
        // Clearing the flag keeps later app visibility changes from restarting the on-page timers.
        isOnPageTracked = false
        onPageRecorder.stop()
        onPageBackgroundRecorder.stop()
    }

    /**
     * Called when the visibility of the page changes.
     *
     * @param visible the visibility of the page.
     */
    override fun onPageVisibilityChanged(visible: Boolean) {
        isOnPageTracked = true
        switchTimers(visible, onPageRecorder, onPageBackgroundRecorder)
    }

    private fun switchTimers(
        visible: Boolean,
        foreground: TimeRecorder,
        background: TimeRecorder,
    ) {
        if (visible) {
            foreground.start()
            background.stop()
        } else {
            foreground.stop()
            background.start()
        }
    }

    /**
     * Elapsed values are divided by 1000.0 as reported, so 2500 becomes 2.5.
     */
    private fun buildTrackingData(): MutableMap<String, Any> {
        trackingData["page_load_time"] =
            mapOf(
                "foreground" to loadingRecorder.elapsed() / 1000.0,
                "background" to loadingInBackgroundRecorder.elapsed() / 1000.0
            )
        trackingData["time_on_page"] =
            mapOf(
                "foreground" to onPageRecorder.elapsed() / 1000.0,
                "background" to onPageBackgroundRecorder.elapsed() / 1000.0
            )
        return trackingData
    }

    /**
     * Called when the application goes from background to foreground and vice versa;
     * switches the timers of every part that is currently tracked.
     */
    override fun onAppVisibilityChanged(visible: Boolean) {
        // Only parts whose flag is set are switched, so a part that was never started or was ended
        // stays untouched.
        if (isLoadingTracked)
            switchTimers(visible, loadingRecorder, loadingInBackgroundRecorder)
        if (isOnPageTracked)
            switchTimers(visible, onPageRecorder, onPageBackgroundRecorder)
    }
}
