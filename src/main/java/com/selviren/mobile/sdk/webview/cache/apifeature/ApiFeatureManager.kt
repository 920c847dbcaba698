package com.selviren.mobile.sdk.webview.cache.apifeature

import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.DeviceCapabilities
import com.selviren.mobile.sdk.util.GsonProvider
import com.selviren.mobile.sdk.core.communication.WebViewMessage

/**
 * A feature is identified by name plus version, and one name may hold several versions, e.g.
 * internal-browser 1 and 2 in the defaults.
 */
internal class ApiFeatureManager(parentComponent: SdkComponent?) : SdkComponent {
    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)
    private var apiFeatures = ArrayList<ApiFeature>()

    /**
     * Fetches all the features with name equal to the given name
     *
     * @param apiFeatureName is the name of apiFeature to be checked
     * @return all the features with given name.
     */
    fun getFeaturesByName(apiFeatureName: String): List<ApiFeature> {
        return apiFeatures.filter { item -> item.name == apiFeatureName }
    }

    /**
     * Fetches feature with maximum enabled version with given feature name.
     *
     * @param apiFeatureName is the name of apiFeature to be checked
     * @return maximum version of the feature with given apiFeatureName if feature is enabled, null otherwise.
     */
    fun getMaxVersion(apiFeatureName: String): Int? {
        // Disabled versions are skipped. With the defaults, internal-browser yields 1 because
        // version 2 is disabled. The result is null when no enabled entry matches.
        val maxVersionFeature = apiFeatures.filter { item ->
            item.name == apiFeatureName && item.enabled
        }.maxByOrNull { item -> item.version }
        return maxVersionFeature?.version
    }

    /**
     * A method that overwrites the list of features (complete replacement)
     * @param apiFeatures The new list of features
     */
    fun setApiFeatures(apiFeatures: ArrayList<ApiFeature> = createDefaultFeatures()) {
        // This is a shallow copy: later changes to the caller's list are not seen, but the
        // ApiFeature objects are shared, so toggling enabled here also changes the caller's
        // objects.
        this.apiFeatures = ArrayList(apiFeatures)
        // Only the first manager to set features becomes the shared instance. Later ones replace
        // it only through setInstance.
        if (instance == null) {
            instance = this
        }
    }

    fun respondToGetApiFeatures(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        try {
            // The messageId is echoed so the sender can match this reply to its request.
            // "features" is sent as a JSON string, not a nested object.
            val getApiFeaturesResponse = WebViewMessage(
                action = "getApiFeaturesResponse",
                sender = nativeFunctionsController.senderName,
                receiver = message.sender,
                messageId = message.messageId,
                params = mapOf(
                    "features" to GsonProvider.gson.toJson(apiFeatures)
                )
            )
            nativeFunctionsController.sendMessage(message = getApiFeaturesResponse)
        } catch (throwable: Throwable) {
            // Failures are logged and reported as an analytics event instead of being rethrown to
            // the caller.
            val errorMessage = "Failed to send getApiFeaturesResponse message, exception: {${throwable.message}}"
            logError(tag = this, message = errorMessage)
            ComponentLogger.logWithSource(
                component = this,
                builder = AnalyticsEvents.createNamedEvent("failedToRespondToGetApiFeatures", errorMessage)
            )
        }
    }

    /**
     * Update state of the feature with the same name and version, if it exists
     * @param apiFeature The feature the be updated
     */
    fun updateFeature(apiFeature: ApiFeature) {
        // While the card scanning device flag is off, updates to that feature are ignored, so it
        // keeps its current state.
        if (apiFeature.name == FEATURE_CARD_SCANNING && !DeviceCapabilities.FeatureFlags.isCardScanningEnabled()) return

        // An unknown name/version pair is ignored and no new feature is added.
        findFeature(apiFeature.name, apiFeature.version)?.enabled = apiFeature.enabled
    }

    /**
     * Sets the state of all features with the provided name
     * @param featureName The name of the features to be updated
     * @param enabled The state of the features to be updated
     */
    fun setFeatureEnabled(featureName: String, enabled: Boolean) {
        if (featureName == FEATURE_CARD_SCANNING && !DeviceCapabilities.FeatureFlags.isCardScanningEnabled()) return

        // This applies to every version registered under the name.
        getFeaturesByName(featureName).forEach {
            it.enabled = enabled
        }
    }

    /**
     * A method that verifies if a feature is enabled in the list of features
     * @param apiFeatureName Name of the feature to check
     * @param version Version of the feature to check
     * @return true if API feature is enabled
     */
    internal fun isFeatureEnabled(apiFeatureName: String, version: Int): Boolean {
        val feature = findFeature(apiFeatureName, version)
        return feature?.enabled ?: false
    }

    /**
     * A methods that looks for features in the list of features
     * @param apiFeatureName Name of the ApiFeature
     * @param version Version of the ApiFeature
     * @return The ApiFeature object if found, null otherwise
     */
    internal fun findFeature(apiFeatureName: String, version: Int): ApiFeature? {
        // If duplicates exist, the first match in list order wins.
        return apiFeatures.find { apiFeature -> apiFeature.name == apiFeatureName && apiFeature.version == version }
    }

    internal companion object {
        const val FEATURE_CARD_SCANNING = "card-scanning"
        const val FEATURE_3DS_BROWSER = "3ds-browser"
        const val FEATURE_INTERNAL_BROWSER = "internal-browser"
        private var instance: ApiFeatureManager? = null

        /**
         * Set ApiFeatureManager instance
         */
        internal fun setInstance(apiFeatureManager: ApiFeatureManager?) {
            this.instance = apiFeatureManager
        }

        @Deprecated("Will be removed once the activities can access SdkComponents")
        fun getInstance(): ApiFeatureManager? {
            return instance
        }

        /**
         * Creates the default list of features with its versions and statuses
         * @return ArrayList of ApiFeatures
         */
        private fun createDefaultFeatures(): ArrayList<ApiFeature> {
            return arrayListOf(
                ApiFeature(FEATURE_CARD_SCANNING, 1, false),
                ApiFeature(FEATURE_3DS_BROWSER, 1, true),
                ApiFeature(FEATURE_INTERNAL_BROWSER, 1, true),
                ApiFeature(FEATURE_INTERNAL_BROWSER, 2, false)
            )
        }
    }
}
