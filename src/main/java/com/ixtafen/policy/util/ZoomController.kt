package com.ixtafen.policy.util

/**
 * Colours for the policy HTML.
 */
object ZoomController {
    /**
     * A colour int as CSS "#RRGGBB", alpha dropped: -1 is "#FFFFFF".
     */
    fun toColorString(color: Int): String = String.format("#%06X", color and 0xFFFFFF)
}
