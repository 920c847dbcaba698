package com.selviren.mobile.sdk.util

import android.content.pm.PackageManager
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon

/**
 * What the device and this build can do.
 */
internal object DeviceCapabilities {

    /**
     * Checks that gate optional features.
     */
    object FeatureFlags {

        /** True when the device has a camera to scan cards with; false without an application. */
        fun isCardScanningSupported(): Boolean =
            KlarnaMobileSDKCommon.application?.packageManager
                ?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) == true

        /**
         * Always false: this build has no card scanner, and its bridge clients report card
         * scanning as not enabled.
         */
        fun isCardScanningEnabled(): Boolean = false
    }
}
