package com.selviren.mobile.sdk.experiment.features

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.experiment.Experiment
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * The feature to toggle the new internal browser.
 *
 * Variants:
 * new-internal-browser-enable: enable the new internal browser
 * control: disable the new internal browser
 */
internal class NewInternalBrowserExperiment(sdkComponent: SdkComponent?) : ExperimentFeature {

    /**
     * Both variants must be listed in variants, because isEligible rejects any other variate.
     */
    companion object {
        /**
         * The variant value when it is activated.
         */
        const val NEW_INTERNAL_BROWSER_ENABLE = "new-internal-browser-enable"

        /**
         * The variant value when it is deactivated.
         */
        const val CONTROL = "control"

        /**
         * The collection of variants affect the selection of remote experiment.
         */
        val variants = listOf(NEW_INTERNAL_BROWSER_ENABLE, CONTROL)
    }

    override var parentComponent: SdkComponent? by ComponentDelegate(sdkComponent)

    override fun isEligible(experiment: Experiment): Boolean {
        return experiment.reference == "in-app-sdk-new-internal-browser" && variants.contains(experiment.variate)
    }

    override fun applyVariant(experiment: Experiment) {
        // The reference is checked again here, so a call for another experiment returns without
        // changes, whatever its variant.
        if (experiment.reference != "in-app-sdk-new-internal-browser") return
        // Any variate other than the two constants falls through and changes nothing.
        when (experiment.variate) {
            NEW_INTERNAL_BROWSER_ENABLE -> {
                // Enable feature
                apiFeatureManager?.findFeature("internal-browser", 2)?.let { feature ->
                    feature.enabled = true
                    // The feature is only changed and stored when a controller exists and
                    // findFeature returns a match. Otherwise this step does nothing.
                    apiFeatureManager?.updateFeature(feature)
                }
            }

            CONTROL -> {
                // Disable feature
                apiFeatureManager?.findFeature("internal-browser", 2)?.let { feature ->
                    feature.enabled = false
                    apiFeatureManager?.updateFeature(feature)
                }
            }
        }
    }
}
