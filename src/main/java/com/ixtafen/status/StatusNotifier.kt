package com.ixtafen.status

import com.ixtafen.status.imp.PreferenceStore
import listener.ListenerList
import listener.ParamsListener
import listener.StatusListener
import java.util.HashMap

object StatusNotifier {
  val statusListeners = ListenerList<StatusListener>()

  private val valueListeners = ListenerList<Any>()
  private val paramsListeners = ListenerList<ParamsListener>()

  /**
   * Status listeners run before the "paramChange" event, so StatusManager has updated derived
   * values like "days" before params listeners see it.
   */
  fun notifyValueChanged(key: String, newValue: Any, oldValue: Any?, statusPool: PreferenceStore) {
    statusListeners.notifyListeners { onValueChanged(key, newValue, oldValue, statusPool) }

    broadcastEvent("paramChange", HashMap<String, Any>().also {
      it["paramKey"] = key
      it["paramValue"] = newValue
      // paramOldValue is omitted when there was no previous value, since the map holds no nulls.
      if (oldValue != null) {
        it["paramOldValue"] = oldValue
      }
    })
  }

  private fun broadcastEvent(action: String, params: Map<String, Any>) {
    paramsListeners.notifyListeners { onEvent(action, params) }
  }
}
