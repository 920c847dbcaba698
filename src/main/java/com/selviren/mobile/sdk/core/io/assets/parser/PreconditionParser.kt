/*
 * Converts Precondition objects to and from JSON text through the shared Gson setup. Null input
 * yields null with no logging, and a Gson failure is caught, logged and returned as null.
 */
package com.selviren.mobile.sdk.core.io.assets.parser

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.asset.cache.Precondition
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider

/**
 * A class for parsing a [Precondition].
 */
internal class PreconditionParser(parentComponent: SdkComponent?) : Parser<Precondition> {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * A method for converting a [Precondition] into a string.
     */
    override fun serialize(value: Precondition?): String? {
        if (value != null) {
            return runCatching {
                GsonProvider.toJson(value)
            }.onFailure {
                // The log line appends the object itself in its string form after the error
                // message.
                logError("Failed to convert precondition to json. Error: ${it.message}.\nContents: $value")
            }.getOrDefault(null)
        }

        return null
    }

    /**
     * A method for converting a string into a [Precondition].
     */
    override fun deserialize(value: String?): Precondition? {
        if (value != null) {
            return runCatching {
                GsonProvider.gson.fromJson(value, Precondition::class.java)
            }.onFailure {
                // Unlike the config parser, a failure here is only logged locally, with the raw
                // JSON text appended; no analytics event is sent.
                logError("Failed to convert json to precondition object. Error: ${it.message}.\nContents: $value")
            }.getOrDefault(null)
        }

        return null
    }
}
