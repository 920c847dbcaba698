package com.selviren.mobile.sdk.experiment.features

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.experiment.Experiment

/**
 * A feature is tied to one remote experiment. isEligible checks the reference and the known
 * variants, and applyVariant turns a variant into SDK feature state.
 */
internal interface ExperimentFeature: SdkComponent {

    /**
     * Can be used to determine if the experiment feature belongs to a certain experiment.
     *
     * @param experiment The identifier object of the experiment.
     *
     * @return true if the feature belongs to the experiment, otherwise it returns false.
     */
    fun isEligible(experiment: Experiment): Boolean

    /**
     * Following the experiment feature logic, to apply changes related to a certain variant or branch.
     *
     * @param experiment The identifier object of the experiment, including the variant.
     */
    fun applyVariant(experiment: Experiment)
}
