package com.selviren.mobile.sdk.api.hybrid

import android.webkit.WebView
import com.selviren.mobile.sdk.api.OnCompletion

/**
 * Lets the merchant move its web view when the page shows or hides fullscreen content. Each call
 * must end with [OnCompletion.run]; the page waits until then.
 */
interface KlarnaHybridSDKCallback {

    /**
     * The page is about to show fullscreen content in [webView].
     */
    fun willShowFullscreenContent(webView: WebView, completion: OnCompletion)

    /**
     * The page shows fullscreen content in [webView].
     */
    fun didShowFullscreenContent(webView: WebView, completion: OnCompletion)

    /**
     * The page is about to hide the fullscreen content of [webView].
     */
    fun willHideFullscreenContent(webView: WebView, completion: OnCompletion)

    /**
     * The page has hidden the fullscreen content of [webView].
     */
    fun didHideFullscreenContent(webView: WebView, completion: OnCompletion)
}
