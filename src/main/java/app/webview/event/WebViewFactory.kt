/*
 * Builds the WebView with a fixed view id and cookie handling. On Lollipop and later, it allows
 * mixed content in compatibility mode and accepts third-party cookies for this view; on older
 * versions, it only enables cookies globally.
 */
package app.webview.event

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import com.draratix.android.R

@SuppressLint("SetJavaScriptEnabled")
internal fun createWebView(context: Context): WebView = WebView(context).apply {
    id = R.id.draratix_webview
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
    } else {
        CookieManager.getInstance().setAcceptCookie(true)
    }
}
