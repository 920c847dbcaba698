/*
 * Converts ConfigFile models to and from JSON text through the shared Gson setup. Null input gives
 * null without any logging, while a Gson failure is caught, logged with the config file's name and
 * turned into null instead of propagating.
 */
package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents.createNamedEvent
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider

/**
 * A class for parsing [ConfigFile].
 */
internal class ConfigFileParser(parentComponent: SdkComponent?) : Parser<ConfigFile> {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * A method for converting a [ConfigFile] model to a string.
     */
    override fun serialize(value: ConfigFile?): String? {
        if (value != null) {
            return runCatching {
                GsonProvider.toJson(value)
            }.onFailure {
                // The message always names the ConfigJson file, whatever resource the model came
                // from.
                logError("Failed to convert ${WebResource.ConfigJson.fileName} to json, error: ${it.message}")
            }.getOrDefault(null)
        }

        return null
    }

    /**
     * A method for converting a string to a [ConfigFile] model.
     */
    override fun deserialize(value: String?): ConfigFile? {
        if (value != null) {
            return runCatching {
                GsonProvider.gson.fromJson(value, ConfigFile::class.java)
            }.onFailure {
                val errorMessage =
                    "Failed to parse ${WebResource.ConfigJson.fileName}, error: ${it.message}"
                logError(errorMessage)
                // Beyond the local error log, the same message goes out as the named event
                // failedToParseConfig through the component's event logging.
                logWithSource(createNamedEvent("failedToParseConfig", errorMessage))
            }.getOrDefault(null)
        }

        return null
    }
}
