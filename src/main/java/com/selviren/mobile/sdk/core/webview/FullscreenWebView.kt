/*
 * Creates SDK-owned web views that can run bridge pages, each tagged with the integration it
 * serves.
 */
package com.selviren.mobile.sdk.core.webview

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebView
import com.selviren.mobile.sdk.common.SdkType

/**
 * A web view the SDK creates and owns for the integration it serves. Its pages are bridge pages,
 * so JavaScript and DOM storage are on.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
internal class FullscreenWebView(context: Context, val integration: SdkType? = null) : WebView(context) {
    /**
     * The settings are applied at construction, before anything can be loaded into the view.
     */
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
    }
}
