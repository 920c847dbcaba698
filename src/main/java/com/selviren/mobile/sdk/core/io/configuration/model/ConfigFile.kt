package com.selviren.mobile.sdk.core.io.configuration.model

import com.google.gson.annotations.SerializedName

/**
 * The remote configuration of the SDK (config.json). Every field is nullable because Gson leaves
 * absent JSON keys as null.
 */
internal data class ConfigFile(
    @SerializedName("configuration") val configuration: Configuration?
) {

    /**
     * The sections of the configuration.
     */
    data class Configuration(
        @SerializedName("sdkVersions") val sdkVersions: SdkVersions?,
        @SerializedName("featureToggles") val featureToggles: FeatureToggles?,
        @SerializedName("debugToggles") val debugToggles: DebugToggles?,
        @SerializedName("apis") val apis: List<Api>?
    )

    /**
     * The latest SDK version per platform.
     */
    data class SdkVersions(
        @SerializedName("android") val android: SdkVersion?
    )

    /**
     * A released SDK version, such as "2.1.0".
     */
    data class SdkVersion(
        @SerializedName("versionName") val versionName: String?
    )

    /**
     * Remote switches of SDK features.
     */
    data class FeatureToggles(
        @SerializedName("blacklistUrls") val blacklistUrls: ArrayList<String>?,
        @SerializedName("osm") val osm: Toggle?
    )

    /**
     * A feature switch.
     */
    data class Toggle(
        @SerializedName("enabled") val enabled: Boolean?
    )

    /**
     * Remote logging settings.
     */
    data class DebugToggles(
        @SerializedName("console") val console: Console?
    )

    /**
     * Console logging: a [com.selviren.mobile.sdk.logging.KlarnaLogger.LogLevel] name and an
     * [com.selviren.mobile.sdk.logging.AccessLevel] name.
     */
    data class Console(
        @SerializedName("level") val level: String?,
        @SerializedName("privacy") val privacy: String?
    )

    /**
     * A named API with its endpoints.
     */
    data class Api(
        @SerializedName("name") val name: String?,
        @SerializedName("urls") val urls: List<Url>?
    )

    /**
     * The endpoint of an API for one resource endpoint alternative, environment and region.
     */
    data class Url(
        @SerializedName("alternative") val alternative: String?,
        @SerializedName("environment") val environment: String?,
        @SerializedName("region") val region: String?,
        @SerializedName("endpoint") val endpoint: Endpoint?
    )

    /**
     * The parts of an endpoint URL, such as "https", "example.com" and "/v3/messaging".
     */
    data class Endpoint(
        @SerializedName("scheme") val scheme: String?,
        @SerializedName("host") val host: String?,
        @SerializedName("path") val path: String?
    )
}
