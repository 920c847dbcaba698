/*
 * Builds a URL string from a config endpoint's parts.
 */
package com.selviren.mobile.sdk.core.io.configuration.model.config.endpoints

import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile

/**
 * The endpoint as a URL, "scheme://host" followed by the path; null without a scheme or host.
 */
internal fun ConfigFile.Endpoint.toUrlString(): String? {
    if (scheme == null || host == null) return null
    return "$scheme://$host${path ?: ""}"
}
