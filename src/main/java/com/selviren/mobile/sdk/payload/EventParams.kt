package com.selviren.mobile.sdk.payload

import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.osm.OsmClientParams

/**
 * Extra params for OSM events.
 */
internal object EventParams {

    /**
     * The OSM client params, and the URL and endpoint when given; absent values are null.
     */
    fun create(
        osmClientParams: OsmClientParams? = null,
        url: String? = null,
        endpoint: String? = null
    ): Map<String, String?> = mapOf(
        BridgeKeys.CLIENT_ID to osmClientParams?.clientIdValue,
        BridgeKeys.PLACEMENT_KEY to osmClientParams?.placementKeyValue,
        BridgeKeys.LOCALE to osmClientParams?.localeValue,
        BridgeKeys.PURCHASE_AMOUNT to osmClientParams?.purchaseAmountValue?.toString(),
        BridgeKeys.ENVIRONMENT to osmClientParams?.environmentValue?.value,
        BridgeKeys.REGION to osmClientParams?.regionValue?.value,
        BridgeKeys.THEME to osmClientParams?.themeValue?.toString(),
        BridgeKeys.URL to url,
        BridgeKeys.ENDPOINT to endpoint
    )
}
