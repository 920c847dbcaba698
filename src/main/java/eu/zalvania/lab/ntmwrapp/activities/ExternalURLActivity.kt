/*
 * Displays an off-site link in a JavaScript-enabled WebView that exposes the same page interface
 * as MainActivity. Also supplies the share helper that both activities call.
 */
package eu.zalvania.lab.ntmwrapp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import eu.zalvania.lab.ntmwrapp.R
import eu.zalvania.lab.ntmwrapp.webViews.JavaScriptWebInterface

/**
 * Shows a link that leaves the site, given as the "url" extra, in its own WebView.
 */
class ExternalURLActivity : Activity() {
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_activity)
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(JavaScriptWebInterface(this), MainActivity.JS_INTERFACE_NAME)
        // A plain WebViewClient keeps every followed link inside this WebView instead of handing
        // it to a browser.
        webView.webViewClient = WebViewClient()
        // Without a url extra nothing is loaded and the page stays blank.
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }

    /** Shares the URL of the page being shown. */
    fun shareArticleUrl() {
        // The WebView URL must be read on the UI thread, hence runOnUiThread.
        runOnUiThread { shareUrl(webView.url) }
    }
}

/** Opens the share chooser with [url] as plain text. */
internal fun Activity.shareUrl(url: String?) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
    // A null title leaves the chooser's heading to the system.
    startActivity(Intent.createChooser(send, null))
}
