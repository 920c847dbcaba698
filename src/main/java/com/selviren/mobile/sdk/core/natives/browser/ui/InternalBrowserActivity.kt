/*
 * Shows a browser window: a one-line address bar above a JavaScript-enabled WebView, both set up
 * from intent extras. Main-frame navigations pass through handleUrl. For 3DS sessions it compares
 * the URL's prefix with the success and failure URLs and reports COMPLETED; in any session it
 * closes the browser when a hide-on-url prefix matches. Every close goes through close, which
 * records the initiator that onDestroy reports as BROWSER_CLOSED. A FORCE_CLOSE event from the
 * observable closes the browser with the component initiator.
 */
package com.selviren.mobile.sdk.core.natives.browser.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.selviren.mobile.sdk.core.communication.messages.CompletionMessages
import com.selviren.mobile.sdk.core.communication.parameters.parseHideOnUrlsAsList
import com.selviren.mobile.sdk.core.communication.messages.Initiator
import com.selviren.mobile.sdk.core.communication.messages.ResultStatuses
import com.selviren.mobile.sdk.internalbrowser.InternalBrowserObservable
import com.selviren.mobile.sdk.internalbrowser.InternalBrowserObserver
import com.selviren.mobile.sdk.internalbrowser.PrintBridge
import com.selviren.mobile.sdk.logging.logError
import org.json.JSONObject

/**
 * In-app browser started by InternalBrowserControl and OsmController. It reports 3DS completion,
 * hide-on-url matches and its closing through [InternalBrowserObservable], and finishes on force close.
 */
internal class InternalBrowserActivity : Activity(), InternalBrowserObserver {

    private val observable = InternalBrowserObservable.getInstance()

    /**
     * Label of the party that closes the browser; the back button leaves it at USER.
     */
    private var closeInitiator = Initiator.USER

    private lateinit var addressBar: TextView

    private lateinit var webView: WebView

    /**
     * Set from extras in onCreate; hideOnSuccess and hideOnFailure matter only while is3DSecure is
     * true.
     */
    private var is3DSecure = false
    private var successUrl: String? = null
    private var failureUrl: String? = null
    private var hideOnSuccess = false
    private var hideOnFailure = false
    private var hideOnUrls: List<String> = emptyList()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not replayed on add, so a force close of an earlier browser does not close this one.
        observable.addObserver(this)
        is3DSecure = intent.getBooleanExtra("3dSecure", false)
        successUrl = intent.getStringExtra("successUrl")
        failureUrl = intent.getStringExtra("failureUrl")
        // String?.toBoolean gives true only for "true" in any case, and false when the extra is
        // missing.
        hideOnSuccess = intent.getStringExtra("hideOnSuccess").toBoolean()
        hideOnFailure = intent.getStringExtra("hideOnFailure").toBoolean()
        // The extra holds the message's hideOnUrls parameter as it came, a JSON array's text.
        hideOnUrls = intent.getStringExtra("hideOnUrls")?.let { mapOf("hideOnUrls" to it).parseHideOnUrlsAsList() } ?: emptyList()

        addressBar = TextView(this).apply {
            isSingleLine = true
            visibility = if (intent.getBooleanExtra("hideAddressBar", false)) View.GONE else View.VISIBLE
        }
        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            // Exposes PrintBridge to page scripts under PRINT_INTERFACE; onPageFinished then
            // points window.print at it.
            addJavascriptInterface(PrintBridge(this), PRINT_INTERFACE)
            webViewClient = BrowserClient()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(addressBar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            // Height 0 with weight 1 lets the web view fill all space below the address bar.
            addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        })

        // A missing extra, bad JSON or a missing "uri" key throws inside runCatching and gives
        // null.
        val url = runCatching { JSONObject(intent.getStringExtra("url_data") ?: "").getString("uri") }.getOrNull()
        if (url != null) {
            webView.loadUrl(url)
        } else {
            logError("Internal browser started without a url")
            // Finishing here still reaches onDestroy with isFinishing set, so BROWSER_CLOSED is
            // reported with the USER label.
            finish()
        }
    }

    /**
     * Reports a 3DS result or a hide-on-url match for [url]; true when the browser closes for it.
     */
    private fun handleUrl(url: String): Boolean {
        if (is3DSecure) {
            val status = when {
                successUrl?.let { url.startsWith(it) } == true -> ResultStatuses.SUCCESS
                failureUrl?.let { url.startsWith(it) } == true -> ResultStatuses.FAILURE
                else -> null
            }
            if (status != null) {
                // COMPLETED is reported whether or not the browser then hides.
                observable.updateState(CompletionMessages.COMPLETED, status)
                val hide = if (status == ResultStatuses.SUCCESS) hideOnSuccess else hideOnFailure
                // When the status's hide flag is false, this returns false: the WebView loads the
                // URL, and the hide-on-url check below is skipped.
                return hide && close(Initiator.THREEDS)
            }
        }
        // Reached in non-3DS sessions and for 3DS URLs that match neither result URL.
        if (hideOnUrls.any { url.startsWith(it) }) {
            observable.updateState(CompletionMessages.HIDE_ON_URL, url)
            return close(Initiator.HIDE_ON_URL)
        }
        return false
    }

    /**
     * Records the initiator before finish so onDestroy can report it. It always returns true,
     * which also makes the WebView drop the navigation.
     */
    private fun close(initiator: Initiator): Boolean {
        closeInitiator = initiator
        finish()
        return true
    }

    override fun onEvent(action: String, source: String?) {
        if (action == FORCE_CLOSE) {
            close(Initiator.COMPONENT)
        }
    }

    override fun onDestroy() {
        observable.removeObserver(this)
        webView.destroy()
        // A destroy without finishing, such as a configuration change, is not a close.
        if (isFinishing) {
            // The label tells listeners whether the user, 3DS, a hide-on-url match or a forced
            // close ended the browser.
            observable.updateState(BROWSER_CLOSED, closeInitiator.label)
        }
        super.onDestroy()
    }

    private inner class BrowserClient : WebViewClient() {
        /**
         * Subframe loads, such as iframes, skip handleUrl and always proceed.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            request.isForMainFrame && handleUrl(request.url.toString())

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            addressBar.text = url
        }

        override fun onPageFinished(view: WebView, url: String) {
            // The page's own print() goes to PrintBridge.
            view.evaluateJavascript("window.print = function() { $PRINT_INTERFACE.print(); };", null)
        }
    }

    private companion object {
        const val PRINT_INTERFACE = "PrintBridge"
        const val FORCE_CLOSE = "com.selviren.checkout.browser_FORCE_CLOSE"
        const val BROWSER_CLOSED = "com.selviren.checkout.browser.BROWSER_CLOSED"
    }
}
