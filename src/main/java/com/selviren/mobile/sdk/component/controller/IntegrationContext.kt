/*
 * Bundles an integration type and resource endpoint with a settings object of its own.
 */
package com.selviren.mobile.sdk.component.controller

import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.options.ProductOptions

internal class IntegrationContext(
    val integration: SdkType, val resourceEndpoint: KlarnaResourceEndpoint
) {

    /**
     * Each context instance creates its own new options object.
     */
    val settings = ProductOptions()

}
