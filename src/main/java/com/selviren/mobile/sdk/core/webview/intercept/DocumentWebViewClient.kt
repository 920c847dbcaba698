/*
 * Drives a document WebView: it forwards page start and finish to the wrapper, passes resource
 * requests through the card scan bridge, and redirects navigation to PDF files and scheme-relative
 * URLs. Both shouldOverrideUrlLoading overloads share handleDocumentUrl, whose true result tells
 * the WebView that the load was already replaced.
 */
package com.selviren.mobile.sdk.core.webview.intercept

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.webview.WebViewWrapper

internal class DocumentWebViewClient(
    parentSdkComponent: SdkComponent?,
    private val wrapper: WebViewWrapper,
    context: Context
) :
    CardScanWebViewClient(parentSdkComponent, context) {

    private fun handleDocumentUrl(view: WebView, url: String): Boolean {
        when {
            url.endsWith(".pdf") -> view.loadUrl("https://docs.google.com/viewerng/viewer?url=$url")
            url.startsWith("//") -> view.loadUrl("https:${url}")
            else -> return false
        }
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        wrapper.onPageFinished()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // On every page start the wrapper receives onPageStarted before onLoadingStarted.
        wrapper.onPageStarted()
        wrapper.onLoadingStarted()
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        webViewHelper?.onResourceRequest(request)
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        return handleDocumentUrl(view, url)
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return handleDocumentUrl(view, url)
    }
}
