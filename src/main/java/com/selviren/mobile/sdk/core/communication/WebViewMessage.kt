/*
 * Carries one message between native code and a web view: action, sender and receiver names, an id
 * and string parameters. Because wrapper sits outside the constructor, it is left out of equals,
 * hashCode, toString and copy.
 */
package com.selviren.mobile.sdk.core.communication

import com.selviren.mobile.sdk.core.webview.WebViewWrapper
import java.util.UUID

/**
 * A message between the native side and a web view, routed by [MessageBridge] to [receiver].
 */
internal data class WebViewMessage(
    val action: String,
    val sender: String,
    val receiver: String,
    val messageId: String,
    val params: Map<String, String>,
) {
    /**
     * The web view an incoming message came from; set by the web view bridge, never serialized.
     */
    @Transient
    var wrapper: WebViewWrapper? = null

    companion object {
        /**
         * A new random id for [messageId].
         */
        fun newUniqueIdentifier(): String = UUID.randomUUID().toString()
    }
}
