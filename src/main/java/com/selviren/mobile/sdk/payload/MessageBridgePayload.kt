/*
 * Identifies the web view of a message bridge as a Payload under the MESSAGE_BRIDGE key; both
 * create overloads derive the id through WebViewPayload.webViewInstanceId.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.webview.WebViewBridgeMessage
import com.selviren.mobile.sdk.core.webview.WebViewWrapper

/**
 * The web view whose message bridge the event concerns.
 */
internal data class MessageBridgePayload(
    val webViewInstanceId: String?
) : Payload {

    override val key = BridgeKeys.MESSAGE_BRIDGE

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.WEB_VIEW_INSTANCE_ID to webViewInstanceId
    )

    companion object {
        /** Takes the wrapper's web view. */
        fun create(webViewWrapper: WebViewWrapper?) =
            MessageBridgePayload(WebViewPayload.webViewInstanceId(webViewWrapper?.webView))

        /** Takes the web view the bridge message's inner message came from. */
        fun create(webViewBridgeMessage: WebViewBridgeMessage?) =
            MessageBridgePayload(WebViewPayload.webViewInstanceId(webViewBridgeMessage?.message?.wrapper?.webView))
    }
}
