package com.ixtafen.sdkx

/**
 * A store purchase to verify; the lower-case name of type is the store's product type.
 */
data class Purchase(
    val type: Type,
    val skuId: String,
    val price: String,
    val priceMicros: Long,
    val currencyCode: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Long
) {
    /**
     * Lower-cased these are "inapp" and "subs"; renaming changes the product type.
     */
    enum class Type { INAPP, SUBS }
}
