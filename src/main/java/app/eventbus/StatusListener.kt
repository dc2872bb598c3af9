package app.eventbus

import com.ixtafen.status.imp.PreferenceStore

interface StatusListener {
    /**
     * param1 and param2 are non-null types, so no null can be passed.
     */
    fun onEventStatus(eventName: String, param1: Any, param2: Any, store: PreferenceStore)
}
