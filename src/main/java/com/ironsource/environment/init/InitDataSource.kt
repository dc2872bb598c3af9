/*
 * Reads global data for the init key list, copied once at construction, and returns it as-is
 * without metadata enrichment.
 */
package com.ironsource.environment.init

import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONObject

class InitDataSource {

    private val initKeys: ArrayList<String> = ArrayList(InitKeysFactory().keys)

    private val globalDataReader = GlobalDataReader()

    fun readInitData(): JSONObject = globalDataReader.read(initKeys)
}
