/*
 * Records the type and receiver name of a raw bridge post as a Payload under the BRIDGE_MESSAGE
 * key; toMap gives one entry per field.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.webview.WebViewBridgeMessage

/**
 * The type and receiver name of a raw bridge post; its inner message goes in [WebViewMessagePayload].
 */
internal data class BridgeMessagePayload(
    val type: String?,
    val receiverName: String?
) : Payload {

    override val key = BridgeKeys.BRIDGE_MESSAGE

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.TYPE to type,
        BridgeKeys.RECEIVER_NAME to receiverName
    )

    companion object {
        /** Takes the type and receiver name of [webViewBridgeMessage]; null values without one. */
        fun create(webViewBridgeMessage: WebViewBridgeMessage?) =
            BridgeMessagePayload(webViewBridgeMessage?.type, webViewBridgeMessage?.receiverName)
    }
}
