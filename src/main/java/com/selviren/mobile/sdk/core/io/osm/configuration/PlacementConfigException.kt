package com.selviren.mobile.sdk.core.io.osm.configuration

/**
 * Exception thrown when a placement config validation error is encountered.
 *
 * @property configError the [PlacementConfigError] encountered
 *
 */
internal class PlacementConfigException(val configError: PlacementConfigError) : Throwable(configError.errorMessage)
