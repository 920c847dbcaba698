/*
 * Exposes print() to page JavaScript and opens the system print dialog for the WebView's current
 * content.
 */
package com.selviren.mobile.sdk.internalbrowser

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

internal class PrintBridge(private val webView: WebView) {
    @JavascriptInterface
    fun print() {
        // Below KitKat the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val runnable = Runnable {
                val printManager = webView.context.getSystemService(Context.PRINT_SERVICE) as PrintManager
                val title = webView.title ?: "Untitled Web Document"
                // From Lollipop the adapter takes the document name; older versions use the
                // no-argument variant.
                val printAdapter = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    webView.createPrintDocumentAdapter(title)
                } else {
                    webView.createPrintDocumentAdapter()
                }
                printManager.print(title, printAdapter, PrintAttributes.Builder().build())
            }
            // JavaScript interface calls arrive on a background thread, but WebView and print
            // calls belong on the main thread, so the work is posted to the main looper.
            Handler(Looper.getMainLooper()).post(runnable)
        }
    }
}
