/*
 * Gives callers a WebView helper whose methods take a controller, view, URL, request, message or
 * callback and ignore them; the constructor's sdkComponent is not stored, so nothing is attached,
 * logged, preloaded or sent.
 */
package com.selviren.mobile

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.selviren.mobile.sdk.common.CommonSDKController
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage

// Inactive helper: every hook is a no-op.
internal class WebViewHelper(sdkComponent: SdkComponent?) {

    /**
     * Always returns null rather than an empty map, so callers must handle null; the context is
     * not read.
     */
    fun buildHeaders(context: Context): HashMap<String, String>? {
        return null
    }

    fun onResourceRequest(request: WebResourceRequest?) {}

    fun attachWebView(commonSDKController: CommonSDKController, webView: WebView, url: String) {}

    fun handleMessage(message: WebViewMessage?) {}

    /**
     * The callback is never stored or invoked, so no URL ever reaches it.
     */
    fun setUrlCallback(callback: (String) -> Unit) {}

    fun logResourceRequest(request: WebResourceRequest?) {}

    fun preloadUrl(commonSDKController: CommonSDKController, webView: WebView, url: String) {}

    fun sendMessage(message: WebViewMessage?) {}

    fun detachWebView(commonSDKController: CommonSDKController, webView: WebView, url: String) {}

    companion object {
        /**
         * Returns a constant false and reads no build or runtime setting.
         */
        fun isDebugMode(): Boolean {return false }
    }
}
