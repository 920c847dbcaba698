package com.selviren.mobile.sdk.component.controller

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.events.Events.EventType as AnalyticsEventType
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents.createNamedEvent
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents.createEventFromEntry
import com.selviren.mobile.sdk.component.analytics.model.payload.FullscreenConfigurationPayload
import com.selviren.mobile.sdk.component.analytics.model.payload.UrlPayload
import com.selviren.mobile.sdk.internalbrowser.ExternalBrowserLauncher as ExternalBrowserController
import com.selviren.mobile.sdk.internalbrowser.InternalBrowserControl as StateController
import com.selviren.mobile.sdk.fullscreen.BridgeController
import com.selviren.mobile.sdk.component.controller.fullscreen.BridgeState
import com.selviren.mobile.sdk.component.controller.fullscreen.FullscreenConfiguration
import com.selviren.mobile.sdk.fullscreen.FullscreenController
import com.selviren.mobile.sdk.storage.SdkPreferences as KeyValueStore
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.component.util.IntegrationDefaults
import com.selviren.mobile.sdk.core.communication.MessageBridge
import com.selviren.mobile.sdk.core.communication.MessageSender
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.webview.FullscreenWebView
import com.selviren.mobile.sdk.core.webview.WebViewBridge
import com.selviren.mobile.sdk.core.webview.WebViewOwnership
import com.selviren.mobile.sdk.core.webview.WebViewRegistry
import com.selviren.mobile.sdk.core.webview.WebViewWrapper
import com.selviren.mobile.sdk.core.webview.intercept.InterceptedWebViewClient
import java.lang.ref.WeakReference
import java.net.MalformedURLException
import java.net.URL

/**
 * Holds the message bridge and web view bridge only weakly, so each use must cope with them being
 * gone, which is reported rather than thrown.
 */
internal class NativeComponent(
    private val messageQueueController: WeakReference<MessageBridge>,
    var webViewBridge: WeakReference<WebViewBridge>,
) : MessageSender, SdkComponent {

    /**
     * Backs parentComponent through a delegate instead of a plain field.
     */
    private val parentComponentDelegate = ComponentDelegate<SdkComponent>()

    override var parentComponent: SdkComponent? by parentComponentDelegate

    val senderName = "Native"

    override val componentName = "Native"

    var returnUrl: String? = null

    private var fullscreenController: FullscreenController? = null

    private var paymentComponents = PaymentComponents()

    private val messageHandlers: MutableList<MessageHandler> = mutableListOf()

    private val bridgeController: BridgeController = BridgeController(this)

    private val stateController: StateController = StateController(this).apply {
        parentComponent = this@NativeComponent
    }

    /**
     * Both controllers are parented to this component as soon as they are built, before the init
     * block runs.
     */
    private val externalBrowserController: ExternalBrowserController = ExternalBrowserController().apply {
        parentComponent = this@NativeComponent
    }

    private val keyValueStore = KeyValueStore()

    private val fullscreenWebViewContainer = WebViewHolder()

    val internalBrowserUrl: String?
        get() = stateController.getCurrentUrl()

    val bridgeState: BridgeState?
        get() = bridgeController.bridgeState

    /**
     * Property initializers above run first, so paymentComponents and messageHandlers already
     * exist here; keep this block below them.
     */
    init {
        // register to "Native" message queue
        val messageQueue = messageQueueController.get()
        if (messageQueue != null) {
            messageQueue.register(this, senderName)
        } else {
            // Without a queue the handshake below still runs, so sendMessage logs and reports a
            // second missing-queue event.
            logError("Message queue shouldn't be null")
            logWithSource(
                createNamedEvent("missingMessageQueueController", "Message queue shouldn't be null")
                    .addPaymentView(paymentComponents.paymentView)
            )
        }

        // send handshake
        sendMessage(WebViewMessage("handshake", senderName, "", "", emptyMap()))
    }

    val hasInternalBrowserUrl: Boolean
        get() = stateController.hasCurrentUrl()

    val hasMessageQueue: Boolean
        get() = messageQueueController.get() != null

    val isBridgeReady: Boolean
        get() = bridgeController.isReady

    val isBridgeActive: Boolean
        get() = bridgeController.isActive

    val isBridgeAttached: Boolean
        get() = bridgeController.isAttached

    val bridgeFlag: Boolean?
        get() = bridgeController.bridgeFlag

    /**
     * False while no fullscreen controller has been created.
     */
    val isFullscreenLoaded: Boolean
        get() = fullscreenController?.isLoaded ?: false

    private val hasActiveFullscreen: Boolean
        get() = bridgeController.isFullscreen

    fun closeInternalBrowser() {
        stateController.forceClose()
    }

    fun setFullscreenWebView(wrapper: WebViewWrapper) {
        fullscreenWebViewContainer.addUnownedWebView(wrapper)
    }

    fun setUrlString(url: String) {
        fullscreenWebViewContainer.loadUrl(url)
    }

    fun setUrl(url: URL) {
        fullscreenWebViewContainer.loadUrl(url)
    }

    /**
     * Create a web view for the separate fullscreen and register it
     */
    fun configureFullscreen() {
        // A null or payments integration uses the owned web view, hybrid the unowned one; any
        // other type finds no web view.
        val integration: SdkType? =
            integrationContext?.integration ?: IntegrationDefaults.getDefaultIntegration()
        val hasWebView: Boolean
        val context: Context?
        if (integration is SdkType.PaymentSdk || integration == null) {
            hasWebView = fullscreenWebViewContainer.hasOwnedWebViews()
            context = fullscreenWebViewContainer.getOwnedContext()
        } else if (integration is SdkType.HybridSdk) {
            hasWebView = fullscreenWebViewContainer.hasUnownedWebViews()
            context = fullscreenWebViewContainer.getUnownedContext()
        } else {
            hasWebView = false
            context = null
        }
        // Without a parent web view nothing is created and fullscreenController keeps its previous
        // value.
        if (!hasWebView) {
            logWithSource(
                createNamedEvent(
                    "failedToShowSeparateFullscreen",
                    "Missing parent web view to show separate fullscreen dialog from"
                ).addPaymentView(paymentComponents.paymentView)
            )
            return
        }
        if (context != null) {
            val newWebView: WebView = FullscreenWebView(context, integrationContext?.integration)
            // If the web view bridge is gone, the new web view gets no client and is never
            // registered.
            webViewBridge.get()?.attachWebView(newWebView, WebViewOwnership.FULLSCREEN)
                ?.let { wrapper ->
                    newWebView.webViewClient = getWebViewClient(wrapper, context)
                    // The registry id becomes the controller's webViewId, which openFullscreen
                    // later uses to find and tear down this wrapper.
                    initFullscreen(wrapper, WebViewRegistry.getInstance().addWrapper(wrapper))
                }
        }
    }

    /**
     * Store the wrapper of the separate fullscreen web view and create its controller
     * for the id it was registered with
     */
    fun initFullscreen(wrapper: WebViewWrapper, webViewId: Int) {
        fullscreenWebViewContainer.primaryWebView = WeakReference(wrapper)
        // Replaces any earlier controller; the old one is dropped, not closed.
        fullscreenController = FullscreenController(this, webViewId).apply {
            parentComponent = this@NativeComponent
        }
    }

    /**
     * Load [uri] in external browser
     */
    fun handleUrl(uri: Uri) {
        externalBrowserController.openExternalBrowser(uri)
    }

    /**
     * Set payment view reference, web view reference and callback on this native component
     *
     * @param pc
     */
    fun setPaymentComponents(pc: PaymentComponents) {
        this.paymentComponents = pc
        bridgeController.setPaymentComponents(pc)
    }

    /**
     * Add a handler to this native component
     *
     * @param delegate
     */
    fun addMessageHandler(delegate: MessageHandler) {
        messageHandlers.add(delegate)
        if (delegate is SdkComponent) {
            delegate.parentComponent = this
        }
    }

    /**
     * Send a message to the message queue
     *
     * @param message
     */
    fun sendMessage(message: WebViewMessage) {
        val messageQueue = messageQueueController.get()
        if (messageQueue != null) {
            messageQueue.send(message, this)
        } else {
            logError("Message queue shouldn't be null")
            logWithSource(
                createNamedEvent("missingMessageQueueController", "Message queue shouldn't be null")
                    .addPaymentView(paymentComponents.paymentView)
                    .addWebViewMessage(message)
            )
        }
    }

    /**
     * Handle messages if there is a handler for them.
     * Otherwise, log an error.
     *
     * @param message
     */
    override fun handleMessage(message: WebViewMessage): Boolean {
        var isHandledMessage = false
        // Every handler that accepts the message runs, in the order added, not only the first
        // match.
        messageHandlers.forEach { messageHandler ->
            if (messageHandler.canHandleMessage(message)) {
                messageHandler.handleMessage(message, this)
                isHandledMessage = true
            }
        }
        // An empty handler list, or no handler accepting the message, gives false plus an error
        // event.
        if (!isHandledMessage) {
            val warningMessage = "Unhandled message with action ${message.action}"
            logError(warningMessage)
            logWithSource(
                createNamedEvent("failedToFindHandlerForAction", warningMessage).addWebViewMessage(message)
            )
        }
        return isHandledMessage
    }

    /**
     * Check if the bridge controller should handle [message]
     *
     * @param message
     */
    fun shouldHandleMessage(message: WebViewMessage): Boolean {
        return bridgeController.shouldHandleMessage(message)
    }

    fun isComponentQueued(component: String): Boolean {
        // False when the message queue is gone.
        return messageQueueController.get()?.isQueued(component) ?: false
    }

    /**
     * Open separate screen and load [url]
     *
     * @param url
     */
    fun openFullscreen(url: String) {
        val controller = fullscreenController
        if (controller != null) {
            val webViewId = controller.webViewId
            val wrapper = WebViewRegistry.getInstance().getWrapper(webViewId)
            // Teardown order: mark the wrapper destroyed, release and unregister it, detach the
            // view, then destroy it before a new one is built.
            if (wrapper != null) {
                // Tear down the current fullscreen web view before creating a new one
                wrapper.isDestroyed = true
                webViewBridge.get()?.releaseWebView(wrapper)
                WebViewRegistry.getInstance().removeWrapper(webViewId)
                val webView = wrapper.webView
                (webView?.parent as? ViewGroup)?.removeView(webView)
                webView?.removeAllViews()
                webView?.destroy()
                configureFullscreen()
            }
        }
        // Reads the field again, so the URL goes to the controller configureFullscreen just
        // created rather than the local one.
        fullscreenController?.loadUrl(url)
    }

    fun setInternalBrowserUrl(url: String?) {
        stateController.setCurrentUrl(url)
    }

    fun openInternalBrowser(message: WebViewMessage) {
        stateController.openInternalBrowser(message)
    }

    fun showSeparateScreenWebView(fullscreenConfiguration: FullscreenConfiguration): Boolean {
        val integration: SdkType? =
            integrationContext?.integration ?: IntegrationDefaults.getDefaultIntegration()
        val hasWebView: Boolean
        val context: Context?
        if (integration is SdkType.PaymentSdk || integration == null) {
            hasWebView = fullscreenWebViewContainer.hasOwnedWebViews()
            context = fullscreenWebViewContainer.getOwnedContext()
        } else if (integration is SdkType.HybridSdk) {
            hasWebView = fullscreenWebViewContainer.hasUnownedWebViews()
            context = fullscreenWebViewContainer.getUnownedContext()
        } else {
            context = null
            hasWebView = false
        }
        if (!hasWebView) {
            logWithSource(
                createNamedEvent(
                    "failedToShowSeparateFullscreen",
                    "Missing parent web view to show separate fullscreen dialog from"
                ).addPaymentView(paymentComponents.paymentView)
                    .addPayload(FullscreenConfigurationPayload.from(fullscreenConfiguration))
            )
            return false
        }
        var success = false
        if (context != null) {
            // Report an attempt to show a fullscreen while another one is already showing
            if (hasActiveFullscreen || fullscreenController?.isShowing == true) {
                logWithSource(
                    createNamedEvent(
                        "tryingToShowSeparateFullscreenTwice",
                        "Tried to show a separate fullscreen while another one is already showing"
                    ).addPaymentView(paymentComponents.paymentView)
                        .addWebView(paymentComponents.webView)
                )
            }
            val controller = fullscreenController
            // Returns false when there is no controller, no context, or the controller is already
            // showing.
            if (controller != null && !controller.isShowing) {
                success = controller.show(context, fullscreenConfiguration)
            }
        }
        return success
    }

    @Throws(MalformedURLException::class)
    fun updateReturnUrl(returnURL: String) {
        if (!returnURL.contains("://")) {
            logWithSource(
                createNamedEvent("invalidReturnUrl", "URL must contain \":\\\\\"")
                    .addPayload(UrlPayload.from(returnURL))
            )
            // On rejection returnUrl keeps its previous value.
            throw MalformedURLException("Invalid return url")
        }
        logWithSource(
            createEventFromEntry(AnalyticsEventType.RETURN_URL_SET).addPayload(UrlPayload.from(returnURL))
        )
        returnUrl = returnURL
    }

    /**
     * Null is a valid call and is passed to the bridge controller as is.
     */
    fun notifyBridge(message: WebViewMessage? = null) {
        bridgeController.onMessage(message)
    }

    /**
     * Set the bridge state for the bridge on this native component
     *
     * @param state
     */
    fun setBridgeState(state: String?) {
        bridgeController.setBridgeState(state)
    }

    /**
     * Build a web view client for [webViewWrapper]
     *
     * @param webViewWrapper
     * @param webViewContext
     * @return InterceptedWebViewClient
     */
    fun getWebViewClient(webViewWrapper: WebViewWrapper, webViewContext: Context): InterceptedWebViewClient {
        return InterceptedWebViewClient(this, webViewWrapper, webViewContext)
    }

    /**
     * Pass [wrapper] to the web view container
     *
     * @param wrapper
     */
    fun webViewWrapperCreated(wrapper: WebViewWrapper) {
        fullscreenWebViewContainer.addOwnedWebView(wrapper)
    }

    /**
     * Set bounds on separate screen WebView
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param isModal
     */
    fun setInsets(left: Int, top: Int, right: Int, bottom: Int, isModal: Boolean) {
        fullscreenController?.setContentInsets(left, top, right, bottom, isModal)
    }

    /**
     * Check if the sender of [message] is allowed
     *
     * @param message
     */
    fun checkAllowedSender(message: WebViewMessage): Boolean {
        return bridgeController.checkAllowedSender(message.sender)
    }

    /**
     * Read the value stored for [key]
     *
     * @param key
     */
    fun restoreValue(key: String): String? = keyValueStore.getString(key)

    /**
     * Store [value] under [key] (null removes it) and return it
     *
     * @param key
     * @param value
     */
    fun storeValue(key: String, value: String?): String? =
        keyValueStore.putString(key, value)

    fun loadHtml(htmlSnippet: String, url: String) {
        fullscreenController?.loadHtml(htmlSnippet, url)
    }

    fun setContentHeight(height: Float) {
        bridgeController.setContentHeight(height)
    }

    fun setSeparateScreenHeight(height: Float) {
        fullscreenController?.setWebViewHeight(height)
    }

    /**
     * Hide the separate fullscreen.
     */
    fun hideSeparateScreenWebView() {
        fullscreenController?.hide()
    }

    /**
     * True while the separate fullscreen is showing.
     */
    fun isFullscreenShowing(): Boolean = fullscreenController?.isShowing == true

    /**
     * Make [webViewKey], the sender of a show request, the owner of the fullscreen; null lets
     * every sender in again.
     */
    fun setWebViewKey(webViewKey: String?) {
        bridgeController.fullscreenOwner = webViewKey
    }

    /**
     * Pass [message] on through the message queue to its receiver, unless that is this
     * component, which has handled it already.
     */
    fun routeMessage(message: WebViewMessage) {
        if (message.receiver != componentName) {
            sendMessage(message)
        }
    }

    /**
     * Moving fullscreen, state Gone: replace the web view by its screenshot.
     */
    fun handleGoneState(): Boolean = bridgeController.handleGoneState()

    /**
     * Moving fullscreen, state ReplacedWebView: move the web view into the fullscreen dialog.
     */
    fun handleReplacedWebViewState(): Boolean = bridgeController.handleReplacedWebViewState()

    /**
     * Moving fullscreen, state PresentingFullscreen: replace the overlay by a screenshot.
     */
    fun handlePresentingFullscreenState(): Boolean = bridgeController.handlePresentingFullscreenState()

    /**
     * Moving fullscreen, state ReplacedOverlay: put the web view back; null without a payment view.
     */
    fun handleReplacedOverlayState(): Boolean? = bridgeController.handleReplacedOverlayState()

    companion object {
        /**
         * Keys set apart from ordinary values.
         */
        val reservedKeys: List<String> = listOf("experiments", "api-features")
    }
}
