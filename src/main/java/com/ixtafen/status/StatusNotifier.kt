/*
 * Sends each value change first to the registered status listeners, then to the params listeners
 * as a paramChange event whose map carries the key, the new value and the old value when present.
 */
package com.ixtafen.status

import com.ixtafen.status.imp.PreferenceStore
import app.eventbus.ListenerList
import app.eventbus.ParamsListener
import app.eventbus.StatusListener
import java.util.HashMap

object StatusNotifier {
  /**
   * Internal so StatusManager can register itself directly from its initializer; addListener and
   * removeListener use the same list.
   */
  internal val statusListeners = ListenerList<StatusListener>()

  private val valueListeners = ListenerList<Any>()
  private val paramsListeners = ListenerList<ParamsListener>()

  fun notifyValueChanged(key: String, newValue: Any, oldValue: Any?, statusPool: PreferenceStore) {
    statusListeners.notifyListeners { onValueChanged(key, newValue, oldValue, statusPool) }

    broadcastEvent("paramChange", HashMap<String, Any>().also {
      it["paramKey"] = key
      it["paramValue"] = newValue
      if (oldValue != null) {
        it["paramOldValue"] = oldValue
      }
    })
  }

  fun addListener(listener: StatusListener) = statusListeners.add(listener)

  fun removeListener(listener: StatusListener) = statusListeners.remove(listener)

  private fun broadcastEvent(action: String, params: Map<String, Any>) {
    paramsListeners.notifyListeners { onEvent(action, params) }
  }
}
