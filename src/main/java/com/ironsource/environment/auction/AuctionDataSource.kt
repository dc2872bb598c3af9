/*
 * Reads global data for the auction key list. It then replaces the nested "md" object with an
 * enriched version whenever the enricher returns one.
 */
package com.ironsource.environment.auction

import com.ironsource.environment.metadata.MetadataEnricher
import com.ironsource.mediationsdk.GlobalDataReader
import org.json.JSONObject

class AuctionDataSource {

    /**
     * The keys are copied once at construction, and that list is passed to every read.
     */
    private val auctionKeys: ArrayList<String> = ArrayList(AuctionKeysFactory().keys)

    private val globalDataReader = GlobalDataReader()

    fun readAuctionData(): JSONObject {
        val allAuctionDetails = globalDataReader.read(auctionKeys)
        val metadata = allAuctionDetails.optJSONObject("md")

        val enrichedMetadata = MetadataEnricher.enrichMetadata(metadata)
        // A null enrichment result leaves the original "md" value, or its absence, untouched.
        enrichedMetadata?.let { allAuctionDetails.put("md", it) }
        return allAuctionDetails
    }
}
