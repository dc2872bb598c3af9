/*
 * Defines the closed set of browser messages carried over the event bus. Each subclass passes its
 * own id up to BusEvent, so the bus and the data class report the same id, and a when over
 * BrowserEvent can cover every case.
 */
package app.browser

import bus.BusEvent

sealed class BrowserEvent(id: String) : BusEvent(id) {
  data class OpenShareSheet(val id: String, val data: String) : BrowserEvent(id)

  data class PresentBrowserView(val id: String) : BrowserEvent(id)

  data class CloseBrowser(val id: String) : BrowserEvent(id)

  data class StorePictureEvent(val id: String, val url: String) : BrowserEvent(id)

  data class AppJSEvent(val id: String, val method: String, val args: String) :
    BrowserEvent(id)

  data class ShowCalendarEvent(val id: String, val data: String) : BrowserEvent(id)

  data class NavigationUIEvent(
    val id: String,
    val enableBack: Boolean,
    val enableForward: Boolean,
    val title: String
  ) : BrowserEvent(id)

  data class OnPermissionRequest(
    val id: String,
    val permission: List<String>,
    val permissionId: Int
  ) : BrowserEvent(id)

  data class CaptureImage(val id: String) : BrowserEvent(id)

  data class DisplayErrorEvent(val id: String, val message: String) : BrowserEvent(id)

  data class PresentationStateChange(
    val id: String,
    val from: String,
    val to: String,
    val url: String
  ) : BrowserEvent(id)
  /**
   * Event with an empty id that carries no data.
   */
  class EmptyEvent : BrowserEvent("") {
    companion object {
      @JvmField
      val EMPTY = EmptyEvent()
    }
  }
}
