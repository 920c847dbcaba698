/*
 * Flattens a bridge message into an analytics section. The action, sender, receiver and id are
 * copied as they are, and the params are serialised to JSON text with the shared Gson instance, so
 * the section stays a map of strings.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.util.GsonProvider

/**
 * The routing fields of a [WebViewMessage] and its params as JSON.
 */
internal data class WebViewMessagePayload(
    val action: String?,
    val sender: String?,
    val receiver: String?,
    val messageId: String?,
    val params: String?
) : Payload {

    override val key = BridgeKeys.WEB_VIEW_MESSAGE

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.ACTION to action,
        BridgeKeys.SENDER to sender,
        BridgeKeys.RECEIVER to receiver,
        BridgeKeys.ID to messageId,
        BridgeKeys.PARAMS to params
    )

    /**
     * With a null message every field is null, params included, because the Gson call sits inside
     * the let and never runs.
     */
    companion object {
        /** Takes the routing fields of [webViewMessage] and its params as JSON; null values without one. */
        fun create(webViewMessage: WebViewMessage?) = WebViewMessagePayload(
            action = webViewMessage?.action,
            sender = webViewMessage?.sender,
            receiver = webViewMessage?.receiver,
            messageId = webViewMessage?.messageId,
            params = webViewMessage?.let { GsonProvider.toJson(it.params) }
        )
    }
}
