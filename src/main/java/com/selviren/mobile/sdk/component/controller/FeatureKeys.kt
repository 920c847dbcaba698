package com.selviren.mobile.sdk.component.controller

/**
 * Stores constants with reserved feature keys
 */
internal object FeatureKeys {
    /**
     * Constant for reserved experiments key.
     */
    internal const val experimentsKey = "experiments"

    /**
     * Constant for reserved feature keys.
     */
    internal const val apiFeaturesKey = "api-features"
}
