/*
 * Reads global data for the events key list, copied once at construction, and returns it as-is
 * without metadata enrichment.
 */
package com.ironsource.environment.events

import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONObject

class EventsDataSource {

    private val eventsKeys: ArrayList<String> = ArrayList(EventsKeys().keys)

    private val globalDataReader = GlobalDataReader()

    fun readEventsData(): JSONObject = globalDataReader.read(eventsKeys)
}
