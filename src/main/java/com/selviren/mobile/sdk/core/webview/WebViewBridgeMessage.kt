package com.selviren.mobile.sdk.core.webview

import com.selviren.mobile.sdk.core.communication.WebViewMessage

/**
 * A raw post from a page's bridge script: a [type] from BridgeEvents, the name of the receiver it
 * concerns and, for a posted message, the [message] itself.
 */
internal data class WebViewBridgeMessage(
    val type: String?,
    val receiverName: String? = null,
    val message: WebViewMessage? = null,
)
