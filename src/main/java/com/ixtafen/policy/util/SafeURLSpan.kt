package com.ixtafen.policy.util

import android.content.ActivityNotFoundException
import android.text.style.URLSpan
import android.view.View

/**
 * A link that does nothing, rather than crash, when no app handles its address.
 */
class SafeURLSpan(url: String) : URLSpan(url) {
    override fun onClick(widget: View) {
        try {
            // Only ActivityNotFoundException is swallowed; other failures still propagate.
            super.onClick(widget)
        } catch (e: ActivityNotFoundException) {
        }
    }
}
