package com.selviren.mobile.sdk.component.controller

import com.selviren.mobile.sdk.util.DeviceCapabilities
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeatureManager

/**
 * The API features this build provides.
 */
internal object DefaultFeatures {

    /** The feature names; card scanning only when it is enabled in this build. */
    fun getFeatures(): List<String> = listOfNotNull(
        ApiFeatureManager.FEATURE_CARD_SCANNING.takeIf { DeviceCapabilities.FeatureFlags.isCardScanningEnabled() },
        ApiFeatureManager.FEATURE_3DS_BROWSER,
        ApiFeatureManager.FEATURE_INTERNAL_BROWSER
    )
}
