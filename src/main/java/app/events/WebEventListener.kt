/*
 * Declares callbacks taking a name with one WebViewMessage, or a name with two.
 */
package app.events

import app.config.WebViewMessage

interface WebEventListener {
    fun onParamGet(name: String, message: WebViewMessage)
    fun onParamChanged(name: String, message: WebViewMessage, otherMessage: WebViewMessage)
}
