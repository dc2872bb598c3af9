/*
 * Pairs an ad's revenue amount with its currency code.
 */
package com.ixtafen.sdkx

data class AdRevenue(val value: Double, val currencyCode: String)
