/*
 * Decides, for each URL the payment WebView tries to open, whether it goes to a Custom Tab, an
 * external app or an app market page, or stays in the WebView. shouldOverrideUrlLoading calls
 * openInCustomTab, which sends matching web URLs to a Custom Tab and hands non-web, non-file URLs
 * to handleFullscreenUrl. That method tries the URL as an intent, then a browser fallback URL,
 * then openAppMarketPage. True at any step means the URL was handled outside the WebView; false
 * lets the WebView load it. Finished pages are reported to the shared CommonSDKController, and
 * resource requests still pass through the card scan bridge.
 */
package com.selviren.mobile.sdk.core.webview.intercept

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Patterns
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsIntent
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.common.CommonSDKController
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.component.analytics.model.payload.UrlPayload
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.core.util.platform.IntentUtil
import java.net.URISyntaxException

internal class PaymentExternalUrlClient(
    private val commonSDKController: CommonSDKController,
    private val paymentView: PaymentViewAbstraction
) :
    CardScanWebViewClient(commonSDKController, paymentView.context) {

    private fun handleFullscreenUrl(view: WebView?, url: String?): Boolean {
        try {
            // Parses intent: and other scheme URLs into an Intent; a malformed URI throws
            // URISyntaxException, which is caught below.
            val intent: Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            // Adding BROWSABLE and clearing component and selector leave only implicit resolution
            // to activities that accept links from a browser, so the page cannot target a specific
            // component.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            val packageManager: PackageManager = paymentView.context.packageManager
            // NEW_TASK lets the intent start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // On success an analytics event with the URL is logged and the navigation counts as
            // handled.
            if (IntentUtil.startIntent(paymentView.context, this@PaymentExternalUrlClient, intent, true)) {
                logWithSource(
                    AnalyticsEvents.createEventFromEntry(Events.EventType.OPEN_EXTERNAL_APP)
                        .addPayload(UrlPayload.from(url))
                )
                return true
            }
            // Tried only when no app handled the intent. A web (http or https) fallback URL is
            // loaded in this WebView; any other scheme goes on to the market page check.
            val fallbackUrl = intent.getStringExtra("browser_fallback_url")
            if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                view?.loadUrl(fallbackUrl)
                logWithSource(
                    AnalyticsEvents.createEventFromEntry(Events.EventType.OPEN_EXTERNAL_APP_FALLBACK_URL)
                        .addPayload(UrlPayload.from(url))
                )
                return true
            }
            if (intent.getPackage() != null || url?.contains("bankid://") == true) {
                if (openAppMarketPage(intent, packageManager, url)) {
                    return true
                }
            }
        } catch (ex: ActivityNotFoundException) {
            logWithSource(
                AnalyticsEvents.createNamedEvent(
                    "externalActivityNotFound",
                    "ActivityNotFoundException was thrown when trying to resolve url in fullscreen"
                )
                    .withParams(mapOf("url" to (url ?: "not-available")))
            )
        } catch (ex: URISyntaxException) {
            logWithSource(
                AnalyticsEvents.createNamedEvent(
                    "fullscreenLoadUriSyntaxException",
                    "URISyntaxException was thrown when trying to resolve url in fullscreen"
                )
                    .withParams(mapOf("url" to (url ?: "not-available")))
            )
        } catch (ex: Throwable) {
            logError(message = "Failed to handle url $url, exception: ${ex.message}")
        }
        // Reached after every caught exception and whenever no step succeeded; false leaves the
        // URL to the WebView.
        logWithSource(
            AnalyticsEvents.createNamedEvent(
                "failedToResolveFullscreenUrl",
                "Failed to resolve $url when overriding fullscreen url loading"
            )
        )
        return false
    }

    private fun openInCustomTab(view: WebView?, url: String?): Boolean {
        return if (url?.contains("http://") == true || url?.contains("https://") == true) {
            val matcher = Patterns.WEB_URL.matcher(url)
            // Only a full Patterns.WEB_URL match opens a Custom Tab; a web URL that fails the
            // match returns false and loads inside the WebView.
            if (matcher.matches()) {
                try {
                    val builder = CustomTabsIntent.Builder()
                    builder.setShowTitle(true)
                    val customTabsIntent = builder.build()
                    customTabsIntent.launchUrl(paymentView.context, Uri.parse(url))
                } catch (ex: Throwable) {
                    logError(message = "Failed to load custom tabs intent for url $url, exception: ${ex.message}")
                    // A launch failure returns false so the WebView loads the URL instead.
                    return false
                }
                true
            } else {
                false
            }
        } else if (url?.contains("file://") == true) {
            false
        } else {
            logWithSource(
                AnalyticsEvents.createNamedEvent(
                    "failedToVerifyUrlForInternalBrowser",
                    "Failed to verify the provided url that was loaded in PaymentsWebView with Patterns.WEB_URL.matcher()"
                )
                    .addPaymentView(paymentView)
                    .withParams(mapOf("url" to (url ?: "not-available")))
            )
            // Everything else, such as intent: or app scheme URLs, is logged and then tried as an
            // external app.
            handleFullscreenUrl(view, url)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Every finished page is reported to the controller.
        commonSDKController.onPageWillLoad(view!!)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        webViewHelper?.onResourceRequest(request)
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Both overloads share openInCustomTab.
        return openInCustomTab(view, request?.url.toString())
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return openInCustomTab(view, url)
    }

    private fun openAppMarketPage(intent: Intent, packageManager: PackageManager, url: String?): Boolean {
        // if url contains bankid use fallback package name com.bankid.bus
        val bankIdPackageName = "com.bankid.bus"
        val marketPackageName = if (url?.contains("bankid://") == true) bankIdPackageName else intent.getPackage()
        return try {
            val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$marketPackageName")
            )
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (IntentUtil.startIntent(
                    paymentView.context,
                    this@PaymentExternalUrlClient,
                    marketIntent,
                    false
                )
            ) {
                logWithSource(
                    AnalyticsEvents.createEventFromEntry(Events.EventType.OPEN_EXTERNAL_APP_MARKET_PAGE)
                        .addPayload(UrlPayload.from(url))
                )
                return true
            }
            // Returns false when startIntent reports no success, so handleFullscreenUrl goes on to
            // its failure log.
            false
        } catch (e: ActivityNotFoundException) {
            // Each failure below is logged and returns false instead of letting the exception
            // reach the WebView.
            val message = "ActivityNotFoundException was thrown when trying to open external app market page. error: ${e.message}"
            logError(message = "$message\npackage name: $marketPackageName")
            logWithSource(
                AnalyticsEvents.createNamedEvent("externalActivityNotFound", message)
                    .withParams(mapOf("packageName" to marketPackageName))
            )
            false
        } catch (e: URISyntaxException) {
            val message = "URISyntaxException was thrown when trying to open external app market page. error: ${e.message}"
            logError(message = "$message\npackage name: $marketPackageName")
            logWithSource(
                AnalyticsEvents.createNamedEvent("appMarketUriSyntaxException", message)
                    .withParams(mapOf("packageName" to marketPackageName))
            )
            false
        } catch (e: Throwable) {
            val message =
                "Failed to open external activity when trying to open external app market page for ($marketPackageName). error: ${e.message}"
            logError(message = message)
            false
        }
    }
}
