package com.selviren.mobile.sdk.osm

import com.selviren.mobile.sdk.api.osm.KlarnaOSMEnvironment
import com.selviren.mobile.sdk.api.osm.KlarnaOSMRegion
import com.selviren.mobile.sdk.api.osm.KlarnaOSMTheme

/**
 * Client id, placement key, amount and region may be unset; locale, environment and theme are
 * always set.
 */
internal data class OsmClientParams(
    var clientId: String?,
    var placementKey: String?,
    var locale: String,
    var purchaseAmount: Long?,
    var environment: KlarnaOSMEnvironment,
    var region: KlarnaOSMRegion?,
    var theme: KlarnaOSMTheme
)
