/*
 * Describes a web view for analytics by its current URL and its identity hash.
 * WebViewWrapperPayload uses the same id, so sections about the same view can be matched.
 */
package com.selviren.mobile.sdk.payload

import android.webkit.WebView
import com.selviren.mobile.sdk.constants.BridgeKeys

/**
 * The URL and instance id of a web view.
 */
internal data class WebViewPayload(
    val url: String?,
    val instanceId: String?
) : Payload {

    override val key = BridgeKeys.WEB_VIEW

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.WEB_VIEW_URL to url,
        BridgeKeys.WEB_VIEW_INSTANCE_ID to instanceId
    )

    companion object {
        /** Reads the web view's URL, so call it on the main thread. */
        fun create(webView: WebView?) = WebViewPayload(webView?.url, webViewInstanceId(webView))

        /** The identity hash of [webView] as text, or null without one. */
        fun webViewInstanceId(webView: WebView?): String? =
            webView?.let { System.identityHashCode(it).toString() }
    }
}
