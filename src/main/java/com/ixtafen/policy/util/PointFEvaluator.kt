/*
 * Reads the current Configuration and system resources on each call, so the answers follow
 * rotation and screen changes. Nothing is cached between calls.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.res.Configuration

/**
 * Screen facts that the policy dialog's layout depends on.
 */
object PointFEvaluator {
    /**
     * smallestScreenWidthDp is the same in both orientations, so rotating the device does not
     * change the answer.
     */
    fun isLargeScreen(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

    /**
     * Only landscape counts as non-portrait, so an undefined orientation reads as portrait.
     */
    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the dimension is not found, and the height is then 0.
        return if (id == 0) 0 else context.resources.getDimensionPixelSize(id)
    }
}
