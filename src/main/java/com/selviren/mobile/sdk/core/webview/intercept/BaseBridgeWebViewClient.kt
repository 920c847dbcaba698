/*
 * Intercepts WebView resource requests aimed at the in-app bridge and answers card scan queries
 * with JSON built on the device instead of loading from the network. Both shouldInterceptRequest
 * overloads go through interceptCardScanRequest. It needs the bridge name in the URL and a passing
 * isValidOrigin check, then picks getCardScanResponse or getCardScanningEnabledResponse by path
 * segment. Subclasses implement those two methods by calling the protected create helpers, which
 * serialise a response object with the shared Gson instance. A null from any step, including a
 * caught exception, makes the overload fall back to the default WebViewClient behaviour.
 */
package com.selviren.mobile.sdk.core.webview.intercept

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.selviren.mobile.sdk.core.communication.CardScanEnabledResponse
import com.selviren.mobile.sdk.core.communication.CardScanResponse
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logFailure
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider
import java.io.ByteArrayInputStream
import java.io.InputStream

internal abstract class BaseBridgeWebViewClient(parentComponent: SdkComponent?) : WebViewClient(),
    SdkComponent {

    override var parentComponent by ComponentDelegate(parentComponent)
    /**
     * Hosts listed here, and any subdomain of them, are the only Referer and origin hosts that
     * isValidOrigin accepts.
     */
    private val allowedDomains = arrayOf("selviren.com", "klarna.net", "klarnacdn.net")

    fun getAllowedDomains(): Array<String> = allowedDomains

    private fun interceptCardScanRequest(url: String?, request: WebResourceRequest?): WebResourceResponse? {
        try {
            val parsedUrl = Uri.parse(url)
            if (url != null &&
                url.contains(BridgeConstants.BRIDGE_NAME) && isValidOrigin(request, parsedUrl)
            ) {
                // The scan path is checked first, so a URL that has both action segments is
                // treated as a scan request.
                if (parsedUrl.pathSegments.contains(BridgeConstants.SCAN_CARD_PATH)) {
                    return getCardScanResponse(parsedUrl.getQueryParameter(BridgeConstants.ID_PARAM))
                } else if (parsedUrl.pathSegments.contains(BridgeConstants.CARD_SCANNING_ENABLED_PATH)) {
                    // A missing id parameter passes a null id, and the response carries that null.
                    return getCardScanningEnabledResponse(parsedUrl.getQueryParameter(BridgeConstants.ID_PARAM))
                }
            }
        } catch (e: Throwable) {
            // Any parse or subclass failure is logged and swallowed, so the request falls through
            // to normal handling.
            val message = "Failed to parse url for pgw, exception: ${e.message}"
            logFailure("failedToProcessCardScanning", message)
        }
        // Null tells the calling overload not to intercept.
        return null
    }

    abstract fun getCardScanResponse(id: String?): WebResourceResponse?
    abstract fun getCardScanningEnabledResponse(id: String?): WebResourceResponse?

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        // No request is passed, so isValidOrigin rejects for lack of a Referer, and this URL-only
        // overload never returns a bridge response.
        val response = interceptCardScanRequest(url, null)
        if (response != null) return response
        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Passing the request gives isValidOrigin the headers it needs for the Referer check.
        val response = interceptCardScanRequest(request?.url?.toString(), request)
        if (response != null) return response
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * Accepts only when the Referer host, and the origin parameter host if one was parsed, use
     * https and equal an allowed domain or a subdomain of one. Example: pay.selviren.com passes,
     * while evilklarna.com fails because a subdomain match needs the leading dot.
     */
    private fun isValidOrigin(request: WebResourceRequest? = null, parsedUrl: Uri): Boolean {
        try {
            // Fail validation if there is no request to read the referer header from
            request ?: return false

            val domains = mutableListOf<String>()

            // We use the referer as origin
            var hostUrl: Uri? = null
            runCatching {
                // A missing header or a value that fails to parse leaves hostUrl null through
                // runCatching, and the next step turns that into a rejection.
                hostUrl = Uri.parse(request.requestHeaders[BridgeConstants.REFERER_HEADER])
            }

            // The Referer is mandatory: a null URI, a non-https scheme or a missing host all
            // reject.
            hostUrl?.let { uri ->
                val host = uri.host
                if (isHttpsUri(uri) && host != null) {
                    domains.add(host)
                } else return false
            } ?: return false

            // Get and validate the url passed in the origin query parameter
            var iframeUrl: Uri? = null
            runCatching {
                // The origin parameter is optional: when it is absent or fails to parse, iframeUrl
                // stays null and only the Referer host is checked; when present, it must also be
                // https with a host.
                iframeUrl = Uri.parse(parsedUrl.getQueryParameter(BridgeConstants.ORIGIN_PARAM))
            }

            iframeUrl?.let { uri ->
                val host = uri.host
                if (isHttpsUri(uri) && host != null) {
                    domains.add(host)
                } else return false
            }

            // Fail validation if we do not have any urls to validate in the list
            if (domains.size == 0) return false

            // Validate the hosts against the allowed domains and their subdomains
            if (domains.isNotEmpty()) {
                domains.forEach { domain ->
                    if (allowedDomains.none { domain == it || domain.endsWith(".$it") }) {
                        return false
                    }
                }
            }

            return true
        } catch (e: Throwable) {
            val message = "Failed to parse the origin url in pgw request, exception: ${e.message}"
            logFailure("failedToParseOriginCardScanning", message)
            // An unexpected exception counts as a rejection, so the request is not intercepted.
            return false
        }
    }

    /**
     * Exact, case-sensitive comparison with "https".
     */
    private fun isHttpsUri(uri: Uri) = uri.scheme == BridgeConstants.HTTPS_SCHEME

    protected fun createCardScanEnabledResponse(
        id: String?,
        status: Boolean
    ): WebResourceResponse? {
        var response: WebResourceResponse? = null
        try {
            val cardScanEnabledResponse = CardScanEnabledResponse(
                id = id,
                enabled = status
            )
            // Kotlin's toByteArray encodes UTF-8, which matches the encoding declared on the
            // WebResourceResponse.
            val json = GsonProvider.gson.toJson(cardScanEnabledResponse)
            val inputStream: InputStream = ByteArrayInputStream(json.toByteArray())
            // If serialisation throws, response stays null and the request goes on to default
            // handling.
            response = WebResourceResponse("application/json", "utf-8", inputStream)
        } catch (e: Throwable) {
            val message = "Failed to create card scan enabled response, exception: ${e.message}"
            logFailure("failedToCheckIfCardScanningIsSupported", message)
        }
        return response
    }

    protected fun createCardScanResponse(
        id: String?,
        cardScanResult: CardScanResponse?
    ): WebResourceResponse? {
        // When a scan result exists, updateId is called on it with the request id, and that same
        // object becomes the response body.
        cardScanResult?.updateId(id)

        var response: WebResourceResponse? = null
        try {
            // With no result, a response carrying only the id and null card fields is sent, so the
            // page still gets an answer.
            val cardScanResponse = cardScanResult ?: CardScanResponse(
                id = id,
                cardNumber = null,
                cvv = null,
                expirationMonth = null,
                expirationYear = null
            )
            val json = GsonProvider.gson.toJson(cardScanResponse)
            val inputStream: InputStream = ByteArrayInputStream(json.toByteArray())
            response = WebResourceResponse("application/json", "utf-8", inputStream)
        } catch (e: Throwable) {
            val message = "Failed to create card scanning response, exception: ${e.message}"
            logFailure("failedToProcessCardScanning", message)
        }
        return response
    }
}
