/*
 * On click, opens the policy web dialog, as the privacy policy when the set span's url contains
 * "private".
 */
package com.ixtafen.ads

import android.text.style.URLSpan
import android.view.View

private class PrivacyUrlSpan : URLSpan(null) {
    lateinit var span: URLSpan
    override fun onClick(widget: View) {
        openUrlOnMainThread(widget.context, span.url.contains("private"))
    }
}
