package app.events

import app.messages.WebViewMessage

interface WebEventListener {
    fun onSingleEvent(name: String, message: WebViewMessage)
    fun onEvent(name: String, message: WebViewMessage, otherMessage: WebViewMessage)
}
