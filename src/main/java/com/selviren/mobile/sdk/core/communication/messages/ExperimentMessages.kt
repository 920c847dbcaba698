package com.selviren.mobile.sdk.core.communication.messages

/**
 * Bridge message name used for experiments.
 */
internal object ExperimentMessages {
    /**
     * This value is the name the bridge matches on, so renaming it breaks the exchange.
     */
    const val SET_EXPERIMENTS =
        "setExperiments"
}
