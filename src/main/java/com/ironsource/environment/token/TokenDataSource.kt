/*
 * Reads global data for the token key array, then enriches the nested "md" object through
 * applyMetadata. The static applyMetadata mutates and returns the same JSONObject it is given, so
 * callers holding other token data can apply the same enrichment.
 */
package com.ironsource.environment.token

import com.ironsource.environment.metadata.MetadataEnricher
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONObject

class TokenDataSource {

    @JvmField
    val tokenKeys: Array<String> = TokenKeysProvider.getTokenKeys()

    private val globalDataReader: GlobalDataReader = GlobalDataReader()

    fun readTokenData(): JSONObject {
        val readTokenData = GlobalDataReader.readByKeyArray(tokenKeys)
        return applyMetadata(readTokenData)
    }

    companion object {
        @JvmStatic
        fun applyMetadata(tokenData: JSONObject): JSONObject {
            // optJSONObject gives null when "md" is missing or not an object; a null result from
            // the enricher leaves the data unchanged.
            val metadata = tokenData.optJSONObject("md")
            val enrichedMetadata = MetadataEnricher.enrichMetadata(metadata)
            enrichedMetadata?.let { tokenData.put("md", it) }
            return tokenData
        }
    }
}
