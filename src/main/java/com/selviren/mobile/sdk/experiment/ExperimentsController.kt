/*
 * Holds a list of experiments, each a reference with a chosen variate, and passes every experiment
 * to a fixed set of feature handlers that apply the variate when they judge it eligible.
 * initialize must run first; until then the stored handlers and experiments are null, so
 * updateExperiments does nothing and getExperiment returns null. Failures are caught, logged and
 * reported as named analytics events rather than thrown.
 */
package com.selviren.mobile.sdk.experiment

import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.experiment.features.CardScanningExperiment
import com.selviren.mobile.sdk.experiment.features.ExperimentFeature
import com.selviren.mobile.sdk.experiment.features.NewInternalBrowserExperiment
import com.selviren.mobile.sdk.util.ComponentDelegate

internal class ExperimentsController(sdkComponent: SdkComponent) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(sdkComponent)
    private var handlers: ArrayList<ExperimentFeature>? = null
    private var experiments: ArrayList<Experiment>? = null

    /**
     * Default arguments are evaluated per call, so each call without arguments reads the feature
     * flags afresh and builds new handler instances.
     */
    fun initialize(
        experiments: ArrayList<Experiment> = createDefaultExperiments(),
        handlers: ArrayList<ExperimentFeature> = createHandlers()
    ) {
        initExperiments(experiments = experiments, handlers = handlers)
    }

    private fun initExperiments(experiments: ArrayList<Experiment>, handlers: ArrayList<ExperimentFeature>) {
        // Handlers are stored before any experiment is handled because handleExperiment reads this
        // field.
        this.handlers = ArrayList(handlers)
        try {
            val newExperiments = ArrayList(experiments)
            // handleExperiment catches its own failures, so one failing experiment does not stop
            // the rest; the list is assigned only after the loop finishes.
            newExperiments.forEach { experiment ->
                handleExperiment(experiment)
            }
            this.experiments = newExperiments
        } catch (throwable: Throwable) {
            val errorMessage = "Failed to init the experiments, exception: ${throwable.message}"
            logError(this, errorMessage)
            logWithSource(
                AnalyticsEvents.createNamedEvent(
                    "failedToInitExperiments",
                    errorMessage
                )
            )
        }
    }

    private fun handleExperiment(experiment: Experiment) {
        try {
            // A throw from one handler skips the remaining handlers for this experiment, since the
            // catch sits outside the loop.
            handlers?.forEach { handler ->
                if (handler.isEligible(experiment)) {
                    handler.applyVariant(experiment = experiment)
                }
            }
        } catch (throwable: Throwable) {
            val errorMessage = "Failed to handle \"$experiment\" experiment, exception: ${throwable.message}"
            logError(this, errorMessage)
            logWithSource(
                AnalyticsEvents.createNamedEvent(
                    "failedToHandleExperiment",
                    errorMessage
                )
            )
        }
    }

    /**
     * Each variate is the enable value when apiFeatureManager exists and reports its feature
     * enabled, else "control"; for example a null apiFeatureManager gives both experiments the
     * variate "control".
     */
    private fun createDefaultExperiments(): ArrayList<Experiment> {
        return arrayListOf(
            Experiment(
                reference = CARD_SCANNING_EXPERIMENT,
                variate = apiFeatureManager?.let { apiFeatureManager ->
                    if (
                        apiFeatureManager.isFeatureEnabled(
                            "card-scanning",
                            1
                        )
                    ) {
                        "card-scanning-enable"
                    } else {
                        "control"
                    }
                } ?: "control"
            ),
            Experiment(
                reference = NEW_INTERNAL_BROWSER_EXPERIMENT,
                variate = apiFeatureManager?.let { apiFeatureManager ->
                    if (
                        apiFeatureManager.isFeatureEnabled(
                            "internal-browser",
                            2
                        )
                    ) {
                        "new-internal-browser-enable"
                    } else {
                        "control"
                    }
                } ?: "control"
            ),
        )
    }

    fun createHandlers(): ArrayList<ExperimentFeature> {
        return arrayListOf(
            CardScanningExperiment(this),
            NewInternalBrowserExperiment(this)
        )
    }

    // Replaces every known experiment by the ones with the same reference and applies them again
    fun updateExperiments(setExperiments: List<Experiment>) {
        try {
            experiments?.let {
                // Slots are replaced by index, so the list keeps its order and size; incoming
                // experiments whose reference matches no stored one are ignored.
                for (i in 0 until it.size) {
                    val matchingExperiments = ArrayList<Experiment>()
                    setExperiments.forEach { newExperiment ->
                        if (newExperiment.reference == (it[i]).reference) {
                            matchingExperiments.add(newExperiment)
                        }
                    }

                    // With several matches, each one overwrites the slot and is applied in turn,
                    // so incoming [A:x, A:y] leaves A:y stored after both variates were applied.
                    matchingExperiments.forEach { experiment ->
                        it[i] = experiment
                        handleExperiment(experiment = experiment)
                    }
                }
            }
        } catch (throwable: Throwable) {
            val errorMessage = "Failed to set the experiments, exception: ${throwable.message}"
            logError(this, errorMessage)
            logWithSource(
                AnalyticsEvents.createNamedEvent(
                    "failedToHandleExperiment",
                    errorMessage
                )
            )
        }
    }

    /**
     * Returns the first stored experiment with this reference, or null when none matches or
     * initialize has not run.
     */
    fun getExperiment(experimentName: String): Experiment? {
        return experiments?.firstOrNull { experiment ->
            experiment.reference == experimentName
        }
    }

    /**
     * These references name the default experiments and are what updateExperiments and
     * getExperiment match against.
     */
    internal companion object {
        internal const val CARD_SCANNING_EXPERIMENT = "in-app-sdk-card-scanning"
        internal const val NEW_INTERNAL_BROWSER_EXPERIMENT = "in-app-sdk-new-internal-browser"
    }
}
