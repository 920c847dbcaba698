/*
 * Lookup helpers over the parsed config. They turn the console's level and privacy strings into
 * enums, and they search the apis list and one API's URLs. Each returns the first match or null.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config

import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.logging.AccessLevel
import com.selviren.mobile.sdk.logging.KlarnaLogger

/**
 * The [KlarnaLogger.LogLevel] with this name, ignoring case; null if none has it.
 */
internal fun String.toKlarnaLoggingLevel(): KlarnaLogger.LogLevel? =
    KlarnaLogger.LogLevel.values().firstOrNull { it.name.equals(this, ignoreCase = true) }

/**
 * The [AccessLevel] with this name, ignoring case; null if none has it.
 */
internal fun String.toKlarnaAccessLevel(): AccessLevel? =
    AccessLevel.values().firstOrNull { it.name.equals(this, ignoreCase = true) }

/**
 * The first API named [name], holding its URLs; null if there is none.
 */
internal fun List<ConfigFile.Api>.findUrls(name: String): ConfigFile.Api? =
    firstOrNull { it.name == name }

/**
 * The first URL for the [alternative]'s wrapper name, [environment] and [region]; null if none
 * matches.
 */
internal fun List<ConfigFile.Url>.findUrl(
    alternative: KlarnaResourceEndpoint.Alternative?,
    environment: String,
    region: String?
): ConfigFile.Url? = firstOrNull {
    // Compared with ==, so a null alternative matches only entries without one, a null region
    // likewise, and environment must match exactly.
    it.alternative == alternative?.wrapperName && it.environment == environment && it.region == region
}
