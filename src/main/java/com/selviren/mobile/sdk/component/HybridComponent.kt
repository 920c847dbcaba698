/*
 * Narrows the component contract for a root component, redeclaring every shared service as
 * non-null so an implementer must supply its own instead of inheriting one from a parent.
 */
package com.selviren.mobile.sdk.component

import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.asset.AssetManager
import com.selviren.mobile.sdk.component.controller.IntegrationContext
import com.selviren.mobile.sdk.events.EventLoggingComponent
import com.selviren.mobile.sdk.experiment.ExperimentsController
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeatureManager

internal interface HybridComponent : SdkComponent {

    /**
     * Reads give null and the setter discards its value, so assigning a parent here has no effect.
     */
    override var parentComponent: SdkComponent?
        get() = null
        set(_) {}

    override val eventSender: EventLoggingComponent

    override val configSource: AnalyticsComponent

    override val assetManager: AssetManager

    override val apiFeatureManager: ApiFeatureManager

    override val integrationContext: IntegrationContext

    override val experimentsController: ExperimentsController
}
