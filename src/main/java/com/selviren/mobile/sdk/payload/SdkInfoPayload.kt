package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.component.controller.DefaultFeatures
import com.selviren.mobile.sdk.util.DeviceInfo
import com.selviren.mobile.sdk.util.StringUtils
import com.selviren.mobile.sdk.util.toJsonArray

/**
 * Basic information about the SDK build and the integration using it.
 */
internal data class SdkInfoPayload(
    val packageName: String?,
    val version: String?,
    val variant: String?,
    val buildNumber: String?,
    val integration: String?,
    val deprecated: Boolean?,
    val featureSet: List<String>?
) : Payload {

    /**
     * Fixed tag for this payload kind; it never varies with the integration, which is carried
     * separately in the map.
     */
    override val key = "sdk"

    override fun toMap(): Map<String, String?> {
        // Null fields stay in the map as null values. The feature list becomes the text of the
        // toJsonArray result, or null when the list is null.
        return mutableMapOf<String, String?>(
            BridgeKeys.PACKAGE_NAME to packageName,
            BridgeKeys.VERSION to version,
            BridgeKeys.VARIANT to variant,
            BridgeKeys.BUILD_NUMBER to buildNumber,
            BridgeKeys.INTEGRATION to integration,
            BridgeKeys.DEPRECATED to (deprecated?.toString()),
            "featureset" to (featureSet?.let { fs -> fs.toJsonArray().toString() })
        )
    }

    companion object SdkInfoPayloadFactory {
        /**
         * A null sdkType leaves integration and deprecated null, while buildNumber is always a
         * non-null string.
         */
        fun create(sdkType: SdkType?): SdkInfoPayload {
            return SdkInfoPayload(
                packageName = DeviceInfo.getPackageName(),
                version = DeviceInfo.getSdkVersion(),
                variant = StringUtils.normalize("basic"),
                buildNumber = DeviceInfo.getSdkBuildNumber().toString(),
                integration = sdkType?.name,
                deprecated = sdkType?.isDeprecated,
                featureSet = DefaultFeatures.getFeatures()
            )
        }
    }
}
