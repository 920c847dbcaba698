/*
 * Identifies the web view a wrapper holds by reusing WebViewPayload's identity-hash id, so the
 * wrapper and web-view sections name the same view. A null wrapper or view gives null.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.webview.WebViewWrapper

/**
 * The web view held by a [WebViewWrapper].
 */
internal data class WebViewWrapperPayload(
    val webViewInstanceId: String?
) : Payload {

    override val key = BridgeKeys.WEB_VIEW_WRAPPER

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.WEB_VIEW_INSTANCE_ID to webViewInstanceId
    )

    companion object {
        /** Takes the wrapper's web view. */
        fun create(webViewWrapper: WebViewWrapper?) =
            WebViewWrapperPayload(WebViewPayload.webViewInstanceId(webViewWrapper?.webView))
    }
}
