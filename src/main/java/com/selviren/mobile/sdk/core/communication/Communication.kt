package com.selviren.mobile.sdk.core.communication

/**
 * The message queue: routes messages between named native and web receivers.
 */
internal interface Communication {
    /**
     * Register a native [sender] under [name].
     */
    fun register(sender: MessageSender, name: String)

    /**
     * Route [message] to its receiver, or queue it while the receiver is unknown.
     */
    fun send(message: WebViewMessage, from: MessageSender)

    /**
     * True when messages for [name] wait in the queue.
     */
    fun isQueued(name: String): Boolean
}
