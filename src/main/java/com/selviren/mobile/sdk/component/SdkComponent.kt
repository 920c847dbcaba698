/*
 * Defines a tree of components in which each service getter by default asks the parent component.
 * A child therefore sees whatever the nearest ancestor that overrides that getter provides. A
 * lookup climbs the chain until some component returns a value, or until a component with no
 * parent yields null.
 */
package com.selviren.mobile.sdk.component

import com.selviren.mobile.WebViewHelper
import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.asset.AssetManager
import com.selviren.mobile.sdk.component.controller.IntegrationContext
import com.selviren.mobile.sdk.events.EventLoggingComponent
import com.selviren.mobile.sdk.experiment.ExperimentsController
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeatureManager

internal interface SdkComponent {

    /**
     * Links this component into the tree, and null ends every default lookup at this component.
     */
    var parentComponent: SdkComponent?

    val experimentsController: ExperimentsController?
        get() = parentComponent?.experimentsController

    val eventSender: EventLoggingComponent?
        get() = parentComponent?.eventSender

    val configSource: AnalyticsComponent?
        get() = parentComponent?.configSource

    val assetManager: AssetManager?
        get() = parentComponent?.assetManager

    val apiFeatureManager: ApiFeatureManager?
        get() = parentComponent?.apiFeatureManager

    val integrationContext: IntegrationContext?
        get() = parentComponent?.integrationContext

    val webViewHelper: WebViewHelper?
        get() = parentComponent?.webViewHelper
}
