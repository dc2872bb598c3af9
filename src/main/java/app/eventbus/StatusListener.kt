package app.eventbus

import com.ixtafen.status.imp.PreferenceStore

interface StatusListener {
    /**
     * oldValue is null when the key had no value before.
     */
    fun onValueChanged(key: String, newValue: Any, oldValue: Any?, store: PreferenceStore)
}
