package com.selviren.mobile.sdk.experiment.features

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.experiment.Experiment
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.DeviceCapabilities

/**
 * The feature to restrict the feature of scanning credit cards on Android.
 *
 * Variants:
 * card-scanning-enable: card scanning enabled
 * control: disable card scanning
 */
internal class CardScanningExperiment(sdkComponent: SdkComponent?) : ExperimentFeature {

    /**
     * Both variants must be listed in variants, because isEligible rejects any other variate.
     */
    companion object {
        /**
         * The variant value when it is activated.
         */
        const val CARD_SCANNING_ENABLE = "card-scanning-enable"

        /**
         * The variant value when it is deactivated.
         */
        const val CONTROL = "control"

        /**
         * The collection of variants affect the selection of remote experiment.
         */
        val variants = listOf(CARD_SCANNING_ENABLE, CONTROL)
    }

    override var parentComponent: SdkComponent? by ComponentDelegate(sdkComponent)

    override fun isEligible(experiment: Experiment): Boolean {
        // Both the reference and the variate must match. A known variant under another experiment
        // reference is rejected.
        return experiment.reference == "in-app-sdk-card-scanning" && variants.contains(experiment.variate)
    }

    /**
     * If the device check fails, neither variant changes anything, and the feature keeps whatever
     * enabled state it already had.
     */
    override fun applyVariant(experiment: Experiment) {
        // Variants are only applied when the capability check allows card scanning
        if (DeviceCapabilities.FeatureFlags.isCardScanningSupported()) {
            // Any variate other than the two constants falls through and changes nothing.
            when (experiment.variate) {
                CARD_SCANNING_ENABLE -> {
                    // Enable feature
                    apiFeatureManager?.findFeature("card-scanning", 1)?.let { feature ->
                        feature.enabled = true
                        // The feature is only changed and stored when a controller exists and
                        // findFeature returns a match. Otherwise this step does nothing.
                        apiFeatureManager?.updateFeature(feature)
                    }
                }

                CONTROL -> {
                    // Disable feature
                    apiFeatureManager?.findFeature("card-scanning", 1)?.let { feature ->
                        feature.enabled = false
                        apiFeatureManager?.updateFeature(feature)
                    }
                }
            }
        }
    }
}
