/*
 * Describes one ad: type, network, unit id, optional revenue and raw data.
 */
package com.ixtafen.sdkx

data class Ad(val type: AdType, val networkName: String, val adUnitId: String,
              val revenue: AdRevenue? = null, val rawInfo: Any? = null)
