/*
 * Reads typed values from a message's string parameter map. Plain getters return raw text, and
 * parse helpers convert it with Kotlin's lenient converters, so odd input becomes false, null or a
 * fallback rather than an error. The features, hideOnUrls and experiments parsers decode JSON held
 * in a single parameter. They catch every Throwable, log it and return an empty or partial list.
 * parseExperiments also sends each failure as an analytics event through logWithSource.
 */
package com.selviren.mobile.sdk.core.communication.parameters

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeature
import com.selviren.mobile.sdk.experiment.Experiment
import com.selviren.mobile.sdk.shared.model.logging.LoggingConfig.LoggingMode
import com.selviren.mobile.sdk.util.GsonProvider
import com.selviren.mobile.sdk.logging.logError

import org.json.JSONArray

/**
 * Every plain getter here returns null when the key is absent and does no validation.
 */
internal fun Map<String, String>.getValue(): String? = this["value"]

/**
 * Null when the key is missing; otherwise the raw text goes to LifecycleStage.fromName, and its
 * result is returned as is.
 */
internal fun Map<String, String>.parseActionType(): LifecycleStage? {
    return this["actionType"]?.let { LifecycleStage.fromName(it) }
}

/**
 * toBoolean gives true only for "true" in any case. Any other text, such as "yes", gives false.
 * The result is null only when the key is missing.
 */
internal fun Map<String, String>.parseAnimated(): Boolean? = this["animated"]?.toBoolean()

internal fun Map<String, String>.getBackground(): String? = this["background"]

/**
 * Same rule as parseAnimated: "TRUE" gives true, "1" gives false and a missing key gives null.
 */
internal fun Map<String, String>.parseCanDismiss(): Boolean? = this["canDismiss"]?.toBoolean()

internal fun Map<String, String>.parseCanScroll(): Boolean? = this["canScroll"]?.toBoolean()

internal fun Map<String, String>.getEventBody(): String? = this["eventBody"]

internal fun Map<String, String>.getFailureUrl(): String? = this["failureUrl"]

/**
 * This never throws. A missing or malformed "features" value yields an empty list, and an
 * unreadable entry is logged and skipped.
 */
internal fun Map<String, String>.parseFeatures(): ArrayList<ApiFeature> {
    // Filled as entries parse, so entries read before a later failure are still returned.
    val featuresArray = ArrayList<ApiFeature>()
    try {
        // Non-array text makes this throw, and the outer catch then returns the still-empty list.
        val features = JSONArray(this["features"])
        val featuresCount = features.length()
        // An empty array runs no iterations and gives an empty result.
        for (index in 0 until featuresCount) {
            val objectString = try {
                // Each element is serialized back to JSON text so Gson can parse it on its own.
                // One bad entry then cannot drop the others.
                features.get(index).toString()
            } catch (ex: Throwable) {
                logError(
                    "Failed to read feature: ${features.get(index)}, exception: ${ex.message}"
                )
                // Skips only this element; the loop goes on with the next index.
                continue
            }
            try {
                // Gson fills ApiFeature by its field names or SerializedName values and ignores
                // JSON keys it does not know.
                GsonProvider.gson.fromJson(objectString, ApiFeature::class.java)
                    .let { apiFeature -> featuresArray.add(apiFeature) }
            } catch (ex: Throwable) {
                logError(
                    "Failed to read feature: ${features.get(index)}, exception: ${ex.message}"
                )
            }
        }
    } catch (ex: Throwable) {
        // Catches failures outside a single entry; entries added before the failure stay in the
        // returned list.
        logError("Failed to read features from the params, exception: ${ex.message}")
    }
    return featuresArray
}

/**
 * Text that is not a number gives null. For example, "12.5" gives 12.5f, while "auto" gives null.
 */
internal fun Map<String, String>.parseHeight(): Float? = this["height"]?.toFloatOrNull()

internal fun Map<String, String>.getHideOnFailure(): String? = this["hideOnFailure"]

internal fun Map<String, String>.getHideOnSuccess(): String? = this["hideOnSuccess"]

internal fun Map<String, String>.getHideOnUrls(): String? = this["hideOnUrls"]

/**
 * This expects a JSON array of strings: '["a","b"]' gives [a, b]. A missing value gives an empty
 * list, and so does a malformed one.
 */
internal fun Map<String, String>.parseHideOnUrlsAsList(): List<String> {
    return getHideOnUrls()?.let {
        try {
            // Gson needs a JSON array here: a lone string such as "a", or an object, throws and
            // ends in the catch below.
            GsonProvider.gson.fromJson(it, Array<String>::class.java).asList()
        } catch (ex: Throwable) {
            logError("Failed to read 'hideOnUrls' parameter and parse as a list, exception: ${ex.message}")
            // A malformed value gives the same empty list as a missing one, so callers cannot tell
            // the two apart.
            emptyList()
        }
    } ?: emptyList()
}

internal fun Map<String, String>.getHtml(): String? = this["html"]

/**
 * Same conversion as parseHeight: "40" gives 40f and "40px" gives null.
 */
internal fun Map<String, String>.parseInitialHeight(): Float? = this["initialHeight"]?.toFloatOrNull()

internal fun Map<String, String>.getKey(): String? = this["key"]

internal fun Map<String, String>.getLevel(): String? = this["level"]

internal fun Map<String, String>.getMainUrl(): String? = this["mainUrl"]

internal fun Map<String, String>.getMessage(): String? = this["message"]

internal fun Map<String, String>.getPlacement(): String? = this["placement"]

internal fun Map<String, String>.parseShouldLogToConsoleApp(): Boolean? = this["shouldLogToConsoleApp"]?.toBoolean()

internal fun Map<String, String>.parseShouldScrollToTop(): Boolean? = this["shouldScrollToTop"]?.toBoolean()

/**
 * Unlike the other Boolean parsers, this one returns false rather than null when the key is
 * absent.
 */
internal fun Map<String, String>.parseShowForm(): Boolean = this["showForm"]?.toBoolean() ?: false

internal fun Map<String, String>.getSuccessUrl(): String? = this["successUrl"]

/**
 * valueOf matches the exact constant name. An unknown value falls back to debug instead of null,
 * so null means only that the key was missing.
 */
internal fun Map<String, String>.parseLoggingType(): LoggingMode? {
    return this["type"]?.let { loggingType ->
        try {
            LoggingMode.valueOf(loggingType)
        } catch (cause: Throwable) {
            logError("Invalid logging type: $loggingType. Setting it to Debug.")
            // Any unrecognized text, typos included, yields debug, so a present key always
            // produces a mode.
            LoggingMode.debug
        }
    }
}

internal fun Map<String, String>.getUrl(): String? = this["url"]

/**
 * Parsing works as in parseFeatures. In addition, each failure is reported as the analytics event
 * "failedToReadExperimentsFromParameters", and sdkComponent may be null.
 */
internal fun Map<String, String>.parseExperiments(sdkComponent: SdkComponent?): ArrayList<Experiment> {
    // Collects parsed experiments; as with features, entries read before a failure are kept.
    val experimentsArray = ArrayList<Experiment>()
    try {
        // Non-array text throws here and goes to the outer catch, which logs it and reports one
        // analytics event.
        val experiments = JSONArray(this["experiments"])
        val experimentsCount = experiments.length()
        for (index in 0 until experimentsCount) {
            val objectString = try {
                experiments.get(index).toString()
            } catch (ex: Throwable) {
                // The message is built once so the error log and the analytics event carry the
                // same text.
                val errorMessage = "Failed to read experiment: ${experiments.get(index)}, exception: ${ex.message}"
                logError(errorMessage)
                // With a null sdkComponent the event is logged globally instead of through a
                // component.
                logWithSource(
                    sdkComponent = sdkComponent,
                    event = AnalyticsEvents.createNamedEvent(
                        eventName = "failedToReadExperimentsFromParameters",
                        message = errorMessage
                    )
                )
                // Only this element is dropped; the next index is still read.
                continue
            }
            try {
                // Each failing entry sends its own event, so one bad array can produce several
                // events.
                GsonProvider.gson.fromJson(objectString, Experiment::class.java)
                    .let { experiment -> experimentsArray.add(experiment) }
            } catch (ex: Throwable) {
                val errorMessage = "Failed to read experiment: ${experiments.get(index)}, exception: ${ex.message}"
                logError(errorMessage)
                logWithSource(
                    sdkComponent = sdkComponent,
                    event = AnalyticsEvents.createNamedEvent(
                        eventName = "failedToReadExperimentsFromParameters",
                        message = errorMessage
                    )
                )
            }
        }
    } catch (ex: Throwable) {
        val errorMessage = "Failed to read experiments from the params, exception: ${ex.message}"
        logError(errorMessage)
        logWithSource(
            sdkComponent = sdkComponent,
            event = AnalyticsEvents.createNamedEvent(
                eventName = "failedToReadExperimentsFromParameters",
                message = errorMessage
            )
        )
    }
    // Never null: the list is empty when the text is not an array.
    return experimentsArray
}
