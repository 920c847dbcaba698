/*
 * Mutable holder for the OSM client's settings, where client id, placement key, amount, region and
 * placement data may be null but locale, environment and theme are required.
 */
package com.selviren.mobile.sdk.osm

import com.selviren.mobile.sdk.api.osm.KlarnaOSMEnvironment
import com.selviren.mobile.sdk.api.osm.KlarnaOSMRegion
import com.selviren.mobile.sdk.api.osm.KlarnaOSMTheme

internal data class OsmClientParams(
    var clientIdValue: String?,
    var placementKeyValue: String?,
    var localeValue: String,
    var purchaseAmountValue: Long? = null,
    var environmentValue: KlarnaOSMEnvironment,
    var regionValue: KlarnaOSMRegion?,
    var themeValue: KlarnaOSMTheme,
    var placementDataValue: Any? = null
)
