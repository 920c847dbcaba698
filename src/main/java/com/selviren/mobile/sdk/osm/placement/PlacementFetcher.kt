/*
 * Fetches an on-site messaging placement over HTTP and delivers it through callbacks.
 * fetchPlacementConfig first looks for an endpoint in the config file through
 * fetchEndpointOverride, then falls back to a built-in URL for each environment with the region
 * filled in. If neither gives a URL, as in the demo environment, it returns a static placement
 * without any network call. Otherwise it sends a blocking GET through a shared, lazily created
 * OkHttp client and parses the JSON into a placement or an error. After a successful fetch it
 * fires the impression URL, and analytics events record the outcome of each step.
 */
package com.selviren.mobile.sdk.osm.placement

import com.selviren.mobile.sdk.api.osm.KlarnaOSMEnvironment
import com.selviren.mobile.sdk.api.osm.KlarnaOSMError
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.payload.EventParams
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigConstants
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrl
import com.selviren.mobile.sdk.core.io.configuration.model.config.findUrls
import com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints.toUrlString
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfig
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigContent
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigError
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigNode
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigNodeName
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfigNodeType
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.network.HttpClientProvider
import com.selviren.mobile.sdk.osm.OsmClientParams
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider
import com.selviren.mobile.sdk.util.StringUtils
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

internal class PlacementFetcher(parent: SdkComponent) : SdkComponent {

    private val parentComponentDelegate = ComponentDelegate(parent)

    override var parentComponent: SdkComponent? by parentComponentDelegate

    /**
     * buildEndpointUrl replaces this token with the normalized region name. If regionValue is
     * null, the literal token stays in the URL.
     */
    private val regionPlaceholder = "{REGION}"

    /**
     * The client is only obtained from HttpClientProvider on the first request. It is then reused
     * by both fetchPlacementConfig and sendImpression, and Kotlin's default lazy initializes it
     * under synchronization.
     */
    private val okHttpClient: Lazy<OkHttpClient> = lazy { HttpClientProvider.getClient() }

    // Looks up the OSM endpoint in the config file; the demo environment has none.
    private fun fetchEndpointOverride(params: OsmClientParams): String? {
        var endpoint: String?
        if (params.environmentValue == KlarnaOSMEnvironment.DEMO) return null
        val configFile = configSource?.loadAsset()
        // A null at any step gives a null endpoint, which the caller treats as the signal to fall
        // back. That covers no config source, no asset, no apis section or no OSMPlacement entry.
        val finalEndpointConfig =
            configFile?.configuration?.apis?.findUrls(ConfigConstants.UrlNames.APIs.OSMPlacement)?.urls
        endpoint = finalEndpointConfig?.findUrl(
            integrationContext?.resourceEndpoint?.alternative,
            params.environmentValue.value,
            params.regionValue?.value
        )?.endpoint?.toUrlString()
        // Only a found override is reported here; the failure event is logged by
        // fetchPlacementConfig.
        if (endpoint != null) {
            logWithSource(
                AnalyticsEvents.createEventFromEntry(
                    Events.EventType.OSM_ENDPOINT_OVERRIDE_SUCCESS
                ).withParams(
                    EventParams.create(
                        osmClientParams = params,
                        endpoint = endpoint
                    )
                )
            )
        }
        return endpoint
    }

    private fun buildEndpointUrl(params: OsmClientParams): String? {
        // The when is exhaustive over the environment enum, so adding an environment requires a
        // branch here.
        var endpoint = when (params.environmentValue) {
            KlarnaOSMEnvironment.PRODUCTION -> "https://osm-{REGION}.vendorservices.example/v3/messaging"
            KlarnaOSMEnvironment.PLAYGROUND -> "https://osm-{REGION}.playground.vendorservices.example/v3/messaging"
            KlarnaOSMEnvironment.DEMO -> null
        }
        params.regionValue?.let {
            endpoint = endpoint?.replace(regionPlaceholder, StringUtils.normalize(it.name))
        }
        return endpoint
    }

    // Static placement shown in the demo environment instead of a network response.
    private fun demoPlacementConfig(): PlacementConfig {
        // These six nodes carry no impression URL, and the second constructor argument is null.
        return PlacementConfig(
            PlacementConfigContent(
                listOf(
                    PlacementConfigNode(
                        PlacementConfigNodeType.TEXT.toString(),
                        PlacementConfigNodeName.TEXT_MAIN.toString(),
                        "This is a placeholder for Demo environment with",
                        null,
                        null,
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.TEXT.toString(),
                        PlacementConfigNodeName.TEXT_LEGAL.toString(),
                        "Legal text placeholder.",
                        null,
                        null,
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.ACTION.toString(),
                        PlacementConfigNodeName.ACTION_LEARN_MORE.toString(),
                        null,
                        "Learn more placeholder.",
                        "https://developers.vendor.example",
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.ACTION.toString(),
                        PlacementConfigNodeName.ACTION_PREQUALIFY.toString(),
                        null,
                        "Prequalify placeholder.",
                        "https://www.vendor.example",
                        null
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.IMAGE.toString(),
                        PlacementConfigNodeName.KLARNA_BADGE.toString(),
                        null,
                        null,
                        "http://eu-assets.vendorservices.example/images/badges/vendor.svg",
                        "Vendor"
                    ),
                    PlacementConfigNode(
                        PlacementConfigNodeType.IMAGE.toString(),
                        PlacementConfigNodeName.KLARNA_LOGO.toString(),
                        null,
                        null,
                        "http://eu-assets.vendorservices.example/images/logo_black.svg",
                        "Vendor"
                    )
                )
            ),
            null
        )
    }

    /**
     * Results arrive through the callbacks rather than a return value. The network call uses
     * execute(), which blocks the calling thread until the response arrives.
     */
    suspend fun fetchPlacementConfig(
        params: OsmClientParams,
        onSuccess: (PlacementConfig?) -> Unit,
        onError: (KlarnaOSMError) -> Unit
    ) {
        // This keeps the caught throwable's message. It stays "Unknown error" when the throwable
        // has no message or when an error body could not be parsed.
        var errorMessage = "Unknown error"
        runCatching {
            val endpoint = fetchEndpointOverride(params) ?: run {
                logWithSource(
                    AnalyticsEvents.createNamedEvent(
                        "osmFailedToFetchEndpointConfig",
                        "Failed to fetch OSM endpoint from config file using environment: ${params.environmentValue.name}, region: ${params.regionValue?.value}"
                    )
                )

                buildEndpointUrl(params)
            }
            // The return exits fetchPlacementConfig itself, because run is inline, so the trailing
            // onError is skipped.
            endpoint ?: run {
                onSuccess(demoPlacementConfig())
                return
            }

            // The thrown exception is caught by runCatching and reported as
            // KlarnaOSMErrorNetworkError with the message "Failed to parse OSM url".
            val urlBuilder = HttpUrl.parse(endpoint)?.newBuilder() ?: throw Exception(
                "Failed to parse OSM url"
            )
            // Values are percent-encoded by the builder. For example, this gives
            // ?client_id=abc&placement_key=k&channel=mobile&locale=en-US, with purchase_amount
            // added only when present.
            urlBuilder.addQueryParameter("client_id", params.clientIdValue)
            urlBuilder.addQueryParameter("placement_key", params.placementKeyValue)
            urlBuilder.addQueryParameter("channel", "mobile")
            urlBuilder.addQueryParameter("locale", params.localeValue ?: "en-US")
            params.purchaseAmountValue?.let {
                urlBuilder.addQueryParameter("purchase_amount", it.toString())
            }

            val url = urlBuilder.build() ?: throw Exception("Failed to parse OSM url")

            val request: Request = Request.Builder().get().url(url).build()
            val response = getOkHttpClient().newCall(request).execute()
            // The body is read before the status check so that error payloads can be parsed too.
            val responseStr = response.body()?.string()
            // isSuccessful covers 200 to 299, so a 204 fails this check. It then goes to the
            // error-body branch if a body is present, or to KlarnaOSMErrorNoContent if the body is
            // empty.
            if (response.isSuccessful && response.code() == 200) {
                // A parse failure yields null, and onSuccess is still called with null.
                val placementConfig: PlacementConfig? = try {
                    GsonProvider.gson.fromJson(responseStr, PlacementConfig::class.java)
                } catch (e: Throwable) {
                    GsonProvider.logError("Failed to deserialize object from string with Gson: ${e.message}")
                    null
                }
                // If onSuccess throws, runCatching catches it, and onError is then called with
                // that exception's message.
                onSuccess(placementConfig)
                // The logged URL comes from the response's request, so it is the final URL after
                // any redirects.
                logWithSource(
                    AnalyticsEvents.createEventFromEntry(
                        Events.EventType.OSM_FETCH_PLACEMENT_SUCCESS
                    ).withParams(
                        EventParams.create(
                            osmClientParams = params,
                            endpoint = response.request().url().toString()
                        )
                    )
                )
                // The impression is sent only after the caller has been given the placement. A
                // null impressionUrl sends nothing.
                sendImpression(placementConfig?.impressionUrl)
                return
            } else if (!responseStr.isNullOrEmpty()) {
                val error: PlacementConfigError? = try {
                    GsonProvider.gson.fromJson(responseStr, PlacementConfigError::class.java)
                } catch (e: Throwable) {
                    GsonProvider.logError("Failed to deserialize object from string with Gson: ${e.message}")
                    null
                }
                // If the error body could not be parsed, execution leaves runCatching and ends in
                // KlarnaOSMErrorNetworkError with "Unknown error".
                error?.let {
                    onError(
                        KlarnaOSMError(
                            "KlarnaOSMErrorPlacementError",
                            it.errorMessage ?: "Unknown error",
                            false
                        )
                    )
                    return
                }
            } else {
                // With an empty body, the HTTP reason phrase becomes the error message.
                onError(
                    KlarnaOSMError(
                        "KlarnaOSMErrorNoContent",
                        response.message(),
                        false
                    )
                )
                return
            }
        }.onFailure {
            // A throwable without a message leaves errorMessage at its previous value.
            it.message?.let { message ->
                errorMessage = message
            }
        }
        // Reached on failures and on error responses that could not be parsed.
        onError(KlarnaOSMError("KlarnaOSMErrorNetworkError", errorMessage, false))
    }

    /**
     * Failures are logged as analytics events and never thrown to the caller. The catch also
     * covers a malformed impression URL rejected by Request.Builder.url.
     */
    suspend fun sendImpression(impressionUrl: String?) {
        if (impressionUrl != null) {
            val failureMessage = try {
                val request: Request = Request.Builder().get().url(impressionUrl).build()
                val response = getOkHttpClient().newCall(request).execute()
                // Only the status is read, so the response is closed at once to free its connection.
                response.close()
                // The status code can still be read after close, because closing only releases the
                // body.
                if (!response.isSuccessful) {
                    "Failed to send impression to OSM endpoint: $impressionUrl. Response Code: ${response.code()}"
                } else {
                    null
                }
            } catch (e: Throwable) {
                "Failed to send impression to OSM endpoint: $impressionUrl. Error: ${e.message}"
            }
            // A null message means the impression succeeded, so no event is logged.
            failureMessage?.let {
                logWithSource(
                    AnalyticsEvents.createNamedEvent(
                        "osmFailedToSendImpression",
                        it
                    )
                )
            }
        }
    }

    /**
     * The first call triggers creation of the lazy client.
     */
    private fun getOkHttpClient(): OkHttpClient {
        return okHttpClient.value
    }
}
