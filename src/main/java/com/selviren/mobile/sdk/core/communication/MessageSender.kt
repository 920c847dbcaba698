package com.selviren.mobile.sdk.core.communication

/**
 * A native receiver registered by name on the [MessageBridge].
 */
internal interface MessageSender {
    /**
     * The name messages for this receiver carry in their receiver field.
     */
    val componentName: String

    /**
     * Handle a [message] routed to this receiver; true when it was handled.
     */
    fun handleMessage(message: WebViewMessage): Boolean
}
