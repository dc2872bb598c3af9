/*
 * Carries out browser requests on Android: sharing text, adding calendar events, opening external
 * apps, saving photos, and showing either the SDK overlay browser or a Custom Tab. Every method
 * returns quietly when context is null. The listener is told when another app or the overlay is
 * shown or closed. The overlayPresented flag is shared by the overlay callbacks, the Custom Tab
 * launch and setOverlayPresented, and when allowOverlay is true it blocks a second presentation.
 */
package app.browser

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import app.services.ExternalAppLauncher
import calendar.CalendarEventController
import com.draratix.android.sdk.utility.DraraTixLog
import sdk.bridge.DefaultCoreConfig

class OverlayBrowserController(
  var context: Context? = null,
  private val calendarEventController: CalendarEventController = CalendarEventController(),
  private val allowOverlay: Boolean = false
) : BrowserHost {
  private var listener: BrowserEventListener? = null

  interface BrowserEventListener {
    fun onOutsideAppPresented()
    fun onDraraTixBrowserPresented()
    fun onDraraTixBrowserClosed()
  }

  /**
   * With allowOverlay false this flag is still updated but never checked, so each call opens an
   * overlay or Custom Tab.
   */
  private var overlayPresented = false

  override fun createCalendarEvent(data: String) {
    val context = context ?: return
    // The listener hears of it only when addEvent reports success.
    if (calendarEventController.addEvent(data, context)) listener?.onOutsideAppPresented()
  }

  override fun draraTixBrowserClosed() {
    listener?.onDraraTixBrowserClosed()
  }

  override fun openOutsideApplication(url: String) {
    val context = context ?: return
    if (ExternalAppLauncher.open(context, url)) listener?.onOutsideAppPresented()
  }

  override fun openShareSheet(data: String) {
    context?.let {
      val shareIntent = Intent()
      shareIntent.action = Intent.ACTION_SEND
      shareIntent.putExtra(Intent.EXTRA_TEXT, data)
      shareIntent.type = "text/plain"
      val chooser = Intent.createChooser(shareIntent, null)
      // An Application context has no task of its own, so Android needs FLAG_ACTIVITY_NEW_TASK to
      // start the chooser from it.
      if (it is Application) {
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      it.startActivity(chooser)
      listener?.onOutsideAppPresented()
    }
  }

  override suspend fun savePhoto(photoData: String) {
    context?.let {
      DefaultCoreConfig.defaultConfig.sdkCore?.b?.L()?.k(photoData, it)
    }
  }

  override fun showDraraTixBrowser(placementName: String, baseAdId: String) {
    val context = context ?: return
    // Without a configured SDK core there is no overlay controller, and nothing is shown.
    val adBrowserController =
      DefaultCoreConfig.defaultConfig.sdkCore?.b?.H() ?: return
    if (allowOverlay && overlayPresented) {
      DraraTixLog.d("DraraTix Overlay already presented.")
      return
    }

    val view = adBrowserController.createOverlay(null, placementName, baseAdId)
    // An overlay with no url is dropped before it is shown.
    val url = view.url() ?: return
    view.show(context)
    // These callbacks keep overlayPresented in step with the overlay: true once it is presented,
    // false once it is closed.
    view.setBrowserViewListener(
      object : BrowserViewListener {
        override fun onOutsideAppPresented() {
          listener?.onOutsideAppPresented()
        }

        override fun onBrowserPresented() {
          listener?.onDraraTixBrowserPresented()
          overlayPresented = true
        }

        override fun onBrowserClosed() {
          listener?.onDraraTixBrowserClosed()
          overlayPresented = false
        }
      }
    )
    adBrowserController.show(context, placementName, url)
    view.present()
  }

  override fun showPlatformBrowser(url: String) {
    val context = context ?: return
    if (allowOverlay && overlayPresented) {
      DraraTixLog.d("DraraTix Overlay already presented.")
      return
    }
    val intent = CustomTabsIntent.Builder().build()
    try {
      if (context is Application) {
        intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      intent.launchUrl(context, Uri.parse(url))
      listener?.onOutsideAppPresented()
      // No callback here reports the Custom Tab closing, so the flag stays true until
      // setOverlayPresented(false) is called.
      overlayPresented = true
    } catch (ex: ActivityNotFoundException) {
      DraraTixLog.d("Could not find custom tab activity: ${ex.localizedMessage}")
    } catch (ex: Exception) {
      DraraTixLog.d("Could not launch custom tab: ${ex.localizedMessage}")
    }
  }

  override fun setOverlayPresented(overlayPresented: Boolean) {
    this.overlayPresented = overlayPresented
  }
}
