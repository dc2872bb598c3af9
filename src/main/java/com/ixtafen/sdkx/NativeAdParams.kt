/*
 * Layout options for a native ad; layoutId defaults to 0.
 */
package com.ixtafen.sdkx

data class NativeAdParams(val alignBottom: Boolean, val marginVertical: Int, val layoutId: Int = 0)
