/*
 * Serves as the base for ad network adapters, tying each show call to a named scene and routing
 * network events back to the caller. The public show methods register a scene in AdScene under a
 * fixed type ("splash", "banner", "video", "interstitial"), then hand off to the abstract do*
 * method a subclass implements. Subclasses report network events through internalListener, which
 * looks up the scene by the event's type, attaches its SceneInfo and fans the event out. A scene
 * ends when its close or show-failure event has been dispatched, or when the banner is hidden.
 */
package com.ixtafen.lib.ad.adapter

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.SceneInfo
import java.util.concurrent.CopyOnWriteArrayList
import lifecycle.AdScene
import listener.AdEventListener

abstract class BaseAdAdapter : AdAdapter<AdInfo> {

    companion object {
        // The scene's own listener is notified first, then every registered listener
        private fun dispatchEvent(adapter: BaseAdAdapter, info: AdInfo, action: (AdEventListener<AdInfo>) -> Unit) {
            // Lookup is by the event's type string. An AdInfo whose type matches no registered
            // scene gets a null sceneInfo and reaches only the adapter's listeners.
            val scene = AdScene.find(info.type)
            // This overwrites any sceneInfo the event already carried, with null when no scene
            // matches.
            info.sceneInfo = scene?.let { it.sceneInfo }
            scene?.let { it.adListener }?.let { action(it) }
            // The loop runs over a fresh copy, so a listener added or removed by a callback during
            // dispatch takes effect only from the next event.
            val listeners = ArrayList<AdEventListener<AdInfo>>()
            listeners.addAll(adapter.listeners)
            for(listener in listeners) {
                action(listener)
            }
        }
    }

    /**
     * A copy-on-write list lets add and remove run from any thread while a dispatch is reading it.
     */
    private val listeners = CopyOnWriteArrayList<AdEventListener<AdInfo>>()
    /**
     * This is the single entry point subclasses pass network callbacks to, and every event goes
     * through dispatchEvent from here.
     */
    protected val internalListener = ListenerProxy()

    protected inner class ListenerProxy : AdEventListener<AdInfo> {
        override fun onAdClicked(adInfo: AdInfo) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdClicked(adInfo) }
        // The scene is unregistered only after every listener has seen the close, so they can
        // still read its sceneInfo. A later event of the same type finds no scene until the next
        // show registers one.
        override fun onAdClosed(adInfo: AdInfo, isRewarded: Boolean) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdClosed(adInfo, isRewarded) }.also { AdScene.unregister(adInfo.type) }
        override fun onAdFailedToLoad(adInfo: AdInfo, msg: String?) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdFailedToLoad(adInfo, msg) }
        override fun onAdRevenue(adInfo: AdInfo) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdRevenue(adInfo) }
        override fun onAdRewarded(adInfo: AdInfo) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdRewarded(adInfo) }
        override fun onAdLoaded(adInfo: AdInfo) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdLoaded(adInfo) }
        override fun onAdShown(adInfo: AdInfo) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdShown(adInfo) }
        // As with a close, a failed show ends the scene once all listeners have been told.
        override fun onAdFailedToShow(adInfo: AdInfo, msg: String?) = dispatchEvent(this@BaseAdAdapter, adInfo) { it.onAdFailedToShow(adInfo, msg) }.also { AdScene.unregister(adInfo.type) }
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per event; remove drops only
     * the first occurrence.
     */
    override fun addListener(listener: AdEventListener<AdInfo>) {
        listeners.add(listener)
    }

    override fun removeListener(listener: AdEventListener<AdInfo>) {
        listeners.remove(listener)
    }

    abstract fun doShowBanner(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean
    abstract fun doShowInterstitial(context: Context, sceneInfo: SceneInfo): Boolean
    abstract fun doShowVideo(context: Context, sceneInfo: SceneInfo): Boolean
    abstract fun doHideBanner(context: Context, sceneInfo: SceneInfo)
    abstract fun doShowNative(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean
    abstract fun doHideNative(context: Context, sceneInfo: SceneInfo)
    abstract fun doShowSplash(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean

    override fun showSplash(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo, listener: AdEventListener<AdInfo>): Boolean {
        // The scene is registered before showing, so callbacks fired during doShowSplash already
        // find it; a false result is passed through and leaves the scene registered.
        AdScene.register("splash", sceneInfo, listener)
        return doShowSplash(context, viewGroup, sceneInfo)
    }

    /**
     * This registers a "banner" scene with no scene listener, so banner events reach only the
     * registered listeners.
     */
    override fun showBanner(context: Context, group: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        AdScene.register("banner", sceneInfo, null)
        return doShowBanner(context, group, sceneInfo)
    }

    /**
     * The banner is hidden first and its scene removed afterwards, so events fired while hiding
     * still carry the banner's sceneInfo.
     */
    override fun hideBanner(context: Context, sceneInfo: SceneInfo) {
        doHideBanner(context, sceneInfo)
        AdScene.unregister("banner")
    }

    /**
     * The scene is registered as "video", so events must report type "video" to reach this
     * listener.
     */
    override fun showVideo(context: Context, sceneInfo: SceneInfo, listener: AdEventListener<AdInfo>): Boolean {
        AdScene.register("video", sceneInfo, listener)
        return doShowVideo(context, sceneInfo).also { shown ->
            // With no video shown the scene ends at once, as a close with no reward.
            if (!shown) {
                AdScene.unregister("video")
                listener.onAdClosed(AdInfo().apply { type = "video"; this.sceneInfo = sceneInfo }, false)
            }
        }
    }

    /**
     * The scene is registered as "interstitial" and an interstitial is shown.
     */
    override fun showInterstitial(context: Context, sceneInfo: SceneInfo, listener: AdEventListener<AdInfo>): Boolean {
        // Unlike showVideo, a false result here leaves the scene registered and sends the listener
        // no callback.
        AdScene.register("interstitial", sceneInfo, listener)
        return doShowInterstitial(context, sceneInfo)
    }

    override fun hideNative(context: Context, sceneInfo: SceneInfo) {
        doHideNative(context, sceneInfo)
    }

    /**
     * Native shows register no scene, so their events carry a sceneInfo only if a scene of the
     * same type is already registered.
     */
    override fun showNative(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo): Boolean = doShowNative(context, viewGroup, sceneInfo)


    /**
     * This delegates to AdAdapterHelper and passes this adapter along, as onPause and onResume do
     * below.
     */
    override fun wrapContext(context: Context, activity: Activity): Context {
        return AdAdapterHelper.attachContext(this, context, activity)
    }

    override fun onPause(activity: Activity) {
        AdAdapterHelper.dispatchPause(this, activity)
    }

    override fun onResume(activity: Activity) {
        AdAdapterHelper.dispatchResume(this, activity)
    }

}
