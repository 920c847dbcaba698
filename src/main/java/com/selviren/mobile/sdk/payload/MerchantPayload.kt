/*
 * Describes the host application as a Payload under the MERCHANT key; create reads the
 * application's name, package name, version and version code from DeviceInfo.
 */
package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.util.DeviceInfo

/**
 * Information about the host (merchant) application; values are null when no application is set.
 */
internal data class MerchantPayload(
    val appName: String?,
    val appId: String?,
    val appVersion: String?,
    val appBuildNumber: String?
) : Payload {

    override val key = BridgeKeys.MERCHANT

    override fun toMap(): Map<String, String?> = mapOf(
        BridgeKeys.MERCHANT_APP_NAME to appName,
        BridgeKeys.MERCHANT_APP_ID to appId,
        BridgeKeys.MERCHANT_APP_VERSION to appVersion,
        BridgeKeys.MERCHANT_APP_BUILD_NUMBER to appBuildNumber
    )

    companion object {
        /** Reads the host application's values from [DeviceInfo]. */
        fun create() = MerchantPayload(
            appName = DeviceInfo.getAppName(),
            appId = DeviceInfo.getPackageName(),
            appVersion = DeviceInfo.getAppVersion(),
            appBuildNumber = DeviceInfo.getVersionCode()
        )
    }
}
