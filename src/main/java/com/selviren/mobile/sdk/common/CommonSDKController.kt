package com.selviren.mobile.sdk.common

import android.webkit.WebView
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.common.analytics.payload.component.ComponentSource
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.DeviceIdentifier
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.component.controller.PaymentComponents
import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.update.InAppVersionChecker
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.DeviceInfo
import com.selviren.mobile.sdk.core.communication.MessageBridge
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.webview.WebViewBridge
import com.selviren.mobile.sdk.core.webview.WebViewOwnership
import com.selviren.mobile.sdk.core.webview.WebViewRegistry
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.util.UUID

/**
     * The main controller that will be used to control/configure the SDKs.
     */
internal class CommonSDKController(parentComponent: SdkComponent) : SdkComponent {
        companion object {
            /**
             * A getter, so the identifier is fetched on every access rather than cached.
             */
            val deviceIdentifier get() = DeviceIdentifier.deviceIdentifier()

            /**
             * The version of this SDK.
             */
            val sdkVersion get() = DeviceInfo.getSdkVersion()
        }

        override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)
        /**
         * Declared above init, so it already exists when the bridges are built. They hold it only
         * weakly, so this field keeps it reachable.
         */
        private val messageBridge = MessageBridge(this)
        private val controllerCore: NativeComponent
        private val versionChecker = InAppVersionChecker(this)
        private val webViewBridge: WebViewBridge
        /**
         * Fixed for the controller's lifetime; each instance gets a new one.
         */
        private val instanceId = UUID.randomUUID().toString()


        /**
         * Runs after the property initializers above, so messageBridge, versionChecker and
         * instanceId are ready here.
         */
        init {
            // initialise DeviceInfo with SDK instance
            DeviceInfo.sdkInstance = integrationContext?.integration
            apiFeatureManager?.setApiFeatures()
            // The default experiments are read from the API features set just above.
            experimentsController?.initialize()

            ComponentLogger.logWithSource(
                this,
                AnalyticsEvents.createEventFromEntry(EventType.CONTROLLER_INITIALIZED)
                    .addPayload(ComponentSource.create(this))
            )

            // Built before controllerCore, which takes a weak reference to it; this field holds
            // the strong one that keeps the bridge alive.
            webViewBridge = WebViewBridge(this, WeakReference(messageBridge))
            controllerCore = NativeComponent(WeakReference(messageBridge), WeakReference(webViewBridge))
            // Set after construction, because the core is built with only the two bridge
            // references.
            controllerCore.parentComponent = this
            versionChecker.checkForUpdate()
        }


        fun getInstanceId():String {
            return instanceId
        }

        /**
         * Passes the given payment components to the controller core.
         *
         * @param pc The implementation for the [PaymentComponents] interface
         */
        fun setPaymentComponents(pc: PaymentComponents) {
            controllerCore.setPaymentComponents(pc)
        }


        /**
         * Declared so Java callers must catch MalformedURLException.
         */
        @Throws(MalformedURLException::class)
        fun handleReturnUrl(returnURL: String) {
            controllerCore.updateReturnUrl(returnURL)
        }

    /**
     * Attaches a webView that is not owned by the SDK.
     *
     * @param webView The webView
     */
    fun attachUnownedWebView(webView: WebView) {
        // Unowned views are not registered in WebViewRegistry and become the child wrapper; owned
        // ones below are registered and become the parent.
        val webViewWrapper = webViewBridge.attachWebView(webView, WebViewOwnership.PRIMARYUNOWNED)
        controllerCore.setFullscreenWebView(webViewWrapper)
        ComponentLogger.logWithSource(
            this, AnalyticsEvents.createEventFromEntry(EventType.ATTACH_WEB_VIEW)
                .addWebView(webView)
        )
    }

    /**
     * Attaches a webView as [WebViewOwnership.PRIMARYOWNED] and registers it.
     */
    fun attachOwnedWebView(webView: WebView, url: String? = null, viewCategory: String? = null) {
        val webViewWrapper = webViewBridge.attachWebView(webView, WebViewOwnership.PRIMARYOWNED, url)
        WebViewRegistry.getInstance().addWrapper(webViewWrapper)
        controllerCore.webViewWrapperCreated(webViewWrapper)
        ComponentLogger.logWithSource(
            this, AnalyticsEvents.createEventFromEntry(EventType.ATTACH_WEB_VIEW)
                .addWebView(webView)
                .addExtra(BridgeKeys.CATEGORY to viewCategory)
        )
    }


        /**
         * Starts the controller core.
         */
        fun start() {
            controllerCore.configureFullscreen()
        }


        /**
         * Sends a message through the controller core.
         *
         * @param message the message to be sent.
         */
        fun sendMessage(message: WebViewMessage) {
            controllerCore.sendMessage(message)
        }

        fun onPageWillLoad(webView: WebView) {
            ComponentLogger.logWithSource(
                this, AnalyticsEvents.createEventFromEntry(EventType.NEW_PAGE_WILL_LOAD)
                    .addWebView(webView)
            )
            webViewBridge.preparePage(webView)
        }

        /**
         * Adds a message handler to the controller core.
         */
        fun addHandler(handler: MessageHandler) {
            controllerCore.addMessageHandler(handler)
        }
}
