/*
 * Holds the client parameters and SDK components for one on-site messaging placement, checks that
 * parameters are set, fetches the placement configuration in the background, and can open links in
 * the in-app browser. Callers set state and hostActivity before calling fetchPlacement. It checks
 * the remote feature toggle, then validate, then starts the fetch on the IO dispatcher. The
 * fetch's success and error callbacks switch to the Main dispatcher before they update
 * placementConfig or call the caller's callbacks. openUrl also needs hostActivity, and it logs an
 * analytics event whether it succeeds or fails.
 */
package com.selviren.mobile.sdk.osm

import android.app.Activity
import android.content.Intent
import com.selviren.mobile.sdk.KlarnaMobileSDKError
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.osm.KlarnaOSMError
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.core.io.osm.configuration.PlacementConfig
import com.selviren.mobile.sdk.core.natives.browser.ui.InternalBrowserActivity
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.events.EventLoggingComponent
import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.payload.EventParams
import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.component.CoroutineDispatchers
import com.selviren.mobile.sdk.component.HybridComponent
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.component.controller.IntegrationContext
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeatureManager
import com.selviren.mobile.sdk.experiment.ExperimentsController
import com.selviren.mobile.sdk.update.InAppVersionChecker
import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.asset.AssetManager
import com.selviren.mobile.sdk.osm.placement.PlacementFetcher
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class OsmController(resourceEndpoint: KlarnaResourceEndpoint) : CoroutineScope, HybridComponent {

    var hostActivity: Activity? by ComponentDelegate()
    /**
     * Computed on each access, so a launch that names no dispatcher runs on IO under job.
     */
    override val coroutineContext: CoroutineContext
        get() = CoroutineDispatchers.IO + job
    override var eventSender = EventLoggingComponent(this, AnalyticsManager.create(this))
    override val configSource: AnalyticsComponent = AnalyticsComponent.create(this)
    override val assetManager: AssetManager = AssetManager(this)
    override val integrationContext: IntegrationContext = IntegrationContext(
        integration = SdkType.OsmSdk,
        resourceEndpoint = resourceEndpoint
    )
    override var experimentsController: ExperimentsController = ExperimentsController(this)

    val placementFetcher = PlacementFetcher(this)
    val versionChecker = InAppVersionChecker(this)

    /**
     * Parent job for coroutines launched directly on this scope; cancelling it would also cancel
     * any fetch started by fetchPlacement.
     */
    private val job = Job()
    override val apiFeatureManager: ApiFeatureManager = ApiFeatureManager(this)

    /**
     * Client ID, placement key and region start as null, so validate rejects every fetch until the
     * caller sets them. Locale starts as "en-US".
     */
    var state = OsmClientParams(
        clientIdValue = null,
        placementKeyValue = null,
        localeValue = "en-US",
        regionValue = null,
        environmentValue = OsmDefaults.defaultEnvironment(),
        placementDataValue = null,
        themeValue = OsmDefaults.defaultTheme()
    )

    /**
     * Checks fields in a fixed order and returns only the first one missing: client ID, placement
     * key, host activity, then region. For example, if both client ID and region are unset, only
     * the missing client ID error is returned. Returns null when all four are set.
     */
    private fun validate(): KlarnaOSMError? {
        return when {
            state.clientIdValue == null -> KlarnaOSMError(
                errorCode = "KlarnaOSMErrorMissingClientId",
                message = "Client ID was not set",
                developerError = false
            )
            state.placementKeyValue == null -> KlarnaOSMError(
                errorCode = "KlarnaOSMErrorMissingPlacementKey",
                message = "Placement Key was not set",
                developerError = false
            )
            hostActivity == null -> KlarnaOSMError(
                errorCode = "KlarnaOSMErrorMissingHost",
                message = "Host Activity was not set",
                developerError = false
            )
            state.regionValue == null -> KlarnaOSMError(
                errorCode = "KlarnaOSMErrorMissingRegion",
                message = "Region was not set",
                developerError = false
            )
            else -> null
        }
    }

    /**
     * Result of the latest fetch. It is cleared when fetchPlacement starts and set on Main when a
     * result arrives, so it reads null while a fetch is still running.
     */
    var placementConfig: PlacementConfig? = null

    init {
        // Throws only to reach the catch when there is no application context, so assets are not
        // loaded without one. The failure is logged and construction goes on.
        try {
            KlarnaMobileSDKCommon.application?.applicationContext
                ?: throw NullPointerException("Failed to retrieve application context")
            assetManager.loadAssets()
        } catch (e: Throwable) {
            logError("Failed to initialize assets, error: ${e.message}")
        }
        // Runs even if asset loading failed above.
        versionChecker.checkForUpdate()
    }

    /**
     * When hostActivity is null, nothing is launched; the elvis branch below only logs that case.
     */
    fun openUrl(url: String) {
        hostActivity?.let { activity ->
            kotlin.runCatching {
                Intent(activity, InternalBrowserActivity::class.java).run {
                    // The URL is passed as a JSON string with a "uri" key, under the "url_data"
                    // extra.
                    putExtra("url_data", JSONObject().put("uri", url).toString())
                    putExtra("3dSecure", false)
                    putExtra("hideAddressBar", true)
                    // Assignment replaces any flags already on the intent instead of adding to
                    // them.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(this)
                    // Logged only if startActivity returned without throwing.
                    logWithSource(
                        AnalyticsEvents.createEventFromEntry(EventType.OSM_OPEN_URL_SUCCESS)
                            .withParams(
                                EventParams.create(
                                    osmClientParams = state,
                                    url = url
                                )
                            )
                    )
                }
            }.onFailure {
                // Catches any exception from building the intent or starting the activity, so
                // openUrl itself does not throw.
                logWithSource(
                    AnalyticsEvents.createNamedEvent(
                        eventName = "osmFailedToOpenUrl",
                        message = "OSM tried to open a url but failed. Error: ${it.message}"
                    )
                )
            }
        }
            ?: logWithSource(
                AnalyticsEvents.createNamedEvent(
                    eventName = "osmFailedToOpenUrl",
                    message = "OSM tried to open a url but the host activity was null."
                )
            )
    }

    /**
     * When the feature is disabled or a parameter is missing, failCallback runs at once on the
     * caller's thread. Callbacks for a fetch result or fetch error run later on Main.
     */
    fun fetchPlacement(failCallback: (KlarnaMobileSDKError) -> Unit, successCallback: (PlacementConfig) -> Unit) {
        placementConfig = null
        val configuration: ConfigFile? = configSource.loadAsset()
        // OSM stays enabled unless the remote config explicitly disables it
        val isOsmEnabled = configuration?.configuration?.featureToggles?.osm?.enabled ?: true
        // The disabled check comes before validation, so a disabled feature is reported even when
        // parameters are missing.
        if (!isOsmEnabled) {
            failCallback(
                KlarnaOSMError(
                    errorCode = "KlarnaOSMErrorDisabled",
                    message = "Klarna OSM rendering is disabled.",
                    developerError = true
                )
            )
            logWithSource(
                AnalyticsEvents.createEventFromEntry(EventType.OSM_RENDER_DISABLED)
                    .withParams(
                        EventParams.create(
                            osmClientParams = state
                        )
                    )
            )
            return
        }

        // If a parameter is missing, the error is reported and logged and no fetch starts.
        // Otherwise the fetch is launched on IO.
        validate()?.let { error ->
            failCallback(error)
            logWithSource(
                AnalyticsEvents.createNamedEvent(
                    eventName = "osmInvalidClientParams",
                    message = error.message
                )
            )
        } ?: launch(CoroutineDispatchers.IO) {
            // Passes the current state object, so changes made to state after this call are not
            // part of this request.
            placementFetcher.fetchPlacementConfig(state, { result ->
                launch(CoroutineDispatchers.Main) {
                    // Stores the result even when it is null or has no content, so after an
                    // invalid response placementConfig may hold a config with no content.
                    this@OsmController.placementConfig = result
                    when {
                        // Success needs a non-null result with non-null content. A result whose
                        // content is null goes to the invalid-config branch.
                        result?.content != null -> {
                            successCallback(result)
                            logWithSource(
                                AnalyticsEvents.createEventFromEntry(EventType.OSM_RENDER_SUCCESS)
                                    .withParams(
                                        EventParams.create(
                                            osmClientParams = state
                                        )
                                    )
                            )
                        }
                        else -> {
                            failCallback(
                                KlarnaOSMError(
                                    errorCode = "KlarnaOSMErrorInvalidPlacementConfig",
                                    message = "Placement config is invalid.",
                                    developerError = false
                                )
                            )
                            logWithSource(
                                AnalyticsEvents.createNamedEvent(
                                    eventName = "osmFetchedInvalidPlacement",
                                    message = "Placement config is invalid."
                                )
                            )
                        }
                    }
                }
            }, { error ->
                launch(CoroutineDispatchers.Main) {
                    // Passes the fetcher's error through unchanged. placementConfig stays null
                    // here because it was cleared when fetchPlacement started.
                    failCallback(error)
                    logWithSource(
                        AnalyticsEvents.createNamedEvent(
                            eventName = "osmFailedToFetchPlacement",
                            message = error.message
                        )
                    )
                }
            })
        }
    }
}
