/*
 * Forwards the web side's getApiFeatures requests to the API feature manager, which builds and
 * sends the reply itself; this handler only matches the action and passes the message on.
 */
package com.selviren.mobile.sdk.core.natives.delegates

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Answers the web side's getApiFeatures request with the stored API features.
 */
internal class CacheHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    /**
     * The action text must match exactly, so any other spelling or letter case is left to other
     * handlers.
     */
    override fun canHandleMessage(message: WebViewMessage): Boolean = message.action == "getApiFeatures"

    /**
     * The API feature manager sends the getApiFeaturesResponse.
     */
    override fun handleMessage(message: WebViewMessage, nativeComponent: NativeComponent) {
        apiFeatureManager?.respondToGetApiFeatures(message, nativeComponent)
    }
}
