package com.selviren.mobile.sdk.component.util

import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.util.DeviceInfo

/**
 * Fallbacks for components that have no integration context of their own.
 */
internal object IntegrationDefaults {
    /**
     * The integration of the running SDK instance, if one has been set.
     */
    fun getDefaultIntegration(): SdkType? = DeviceInfo.sdkInstance
}
