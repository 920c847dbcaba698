package com.selviren.mobile.sdk.osm

import com.selviren.mobile.sdk.api.osm.KlarnaOSMEnvironment
import com.selviren.mobile.sdk.api.osm.KlarnaOSMTheme

/**
 * Values a new placement starts with until the app sets its own.
 */
internal object OsmDefaults {

    /** Placements are fetched from production unless another environment is set. */
    fun defaultEnvironment(): KlarnaOSMEnvironment = KlarnaOSMEnvironment.PRODUCTION

    /** Placements use the light theme unless another one is set. */
    fun defaultTheme(): KlarnaOSMTheme = KlarnaOSMTheme.LIGHT
}
