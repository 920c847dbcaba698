/*
 * Builds and owns the web view behind a payment view. It wires analytics, assets, experiments and
 * API features to itself as parent, creates a FullscreenWebView, and hands it to a
 * CommonSDKController together with the view and the callback list. Construction runs property
 * initializers and the two init blocks in declaration order: assets load, the web view is
 * attached, the controller starts and the message handlers are registered. Only after that is the
 * web view client built and the local wrapper page loaded into the hidden web view. Outgoing
 * messages mark their action PENDING in an ActionStateTracker before they are sent.
 */
package com.selviren.mobile.sdk.payments2

import android.app.Application
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.selviren.mobile.WebViewHelper
import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentsSDKError
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.common.CommonSDKController
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.events.EventLoggingComponent
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.parameters.parseActionType
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.component.HybridComponent
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.asset.AssetManager
import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.core.io.assets.manager.main.wrapper.WrapperPath
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.component.controller.PaymentComponents as CallbackHolder
import com.selviren.mobile.sdk.component.controller.IntegrationContext
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeatureManager
import com.selviren.mobile.sdk.core.natives.delegates.CacheHandler
import com.selviren.mobile.sdk.core.natives.delegates.ConfigurationHandler
import com.selviren.mobile.sdk.fullscreen.message.DataBridgeHandler
import com.selviren.mobile.sdk.core.natives.delegates.ErrorHandler
import com.selviren.mobile.sdk.core.natives.delegates.EventHandler
import com.selviren.mobile.sdk.core.natives.delegates.FullscreenHandler
import com.selviren.mobile.sdk.core.natives.delegates.LayoutHandler
import com.selviren.mobile.sdk.core.natives.delegates.LifecycleHandler
import com.selviren.mobile.sdk.core.natives.delegates.ListenerHandler
import com.selviren.mobile.sdk.fullscreen.message.PaymentViewMessageHandler
import com.selviren.mobile.sdk.core.natives.delegates.SessionHandler
import com.selviren.mobile.sdk.experiment.ExperimentsController
import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.core.webview.FullscreenWebView
import com.selviren.mobile.sdk.core.webview.intercept.PaymentExternalUrlClient
import com.selviren.mobile.sdk.internalbrowser.BrowserMessageHandler
import java.lang.ref.WeakReference

internal class PaymentViewController(
    val paymentView: PaymentViewAbstraction,
    resourceEndpoint: KlarnaResourceEndpoint,
) : HybridComponent {

    override var eventSender: EventLoggingComponent = EventLoggingComponent(
        parentComponent = this,
        logger = AnalyticsManager.create(this),
    )

    override val configSource = AnalyticsComponent.create(this)

    override val assetManager: AssetManager = AssetManager(this)

    override val webViewHelper: WebViewHelper = WebViewHelper(this)

    /**
     * The Boolean given to SdkType.PaymentSdk is true when paymentView is a PaymentViewAbstraction
     * other than a KlarnaPaymentView.
     */
    override val integrationContext: IntegrationContext = IntegrationContext(
        SdkType.PaymentSdk(paymentView !is KlarnaPaymentView),
        resourceEndpoint,
    )

    override val experimentsController = ExperimentsController(this)

    override val apiFeatureManager = ApiFeatureManager(this)

    /**
     * Every LifecycleStage starts out IDLE here. sendMessage and updateState are the only writers
     * in this class.
     */
    private val stateTracker = ActionStateTracker(this)

    val messageController: CommonSDKController = CommonSDKController(this)

    /**
     * Reads integrationContext.integration, so this must stay declared after integrationContext. Moved
     * above it, it would read a not-yet-set property.
     */
    var webView: WebView = FullscreenWebView(paymentView.context, integrationContext.integration)

    private var paymentViewBridge = PaymentViewMessageHandler(this)

    private var configurationHandler = ConfigurationHandler()

    private var cacheHandler = CacheHandler()

    private var fullscreenHandler = FullscreenHandler()

    private var layoutHandler = LayoutHandler()

    private var dataBridgeHandler = DataBridgeHandler()

    private var sessionHandler = SessionHandler()

    private var lifecycleHandler = LifecycleHandler()

    private var fullscreenMessageHandler = FullscreenMessageHandler()

    private var errorHandler = ErrorHandler()

    private var eventHandler = EventHandler()

    private var listenerHandler = ListenerHandler()

    /**
     * The list is lazy, but the first init block touches it, so it is created during construction.
     * The same list object is later given to the message controller, and every access here locks
     * on the list itself.
     */
    private val callbacks: MutableList<KlarnaPaymentViewCallback> by lazy { mutableListOf() }

    /**
     * Set once the wrapper has shown its form; the web view, hidden while the wrapper loads, is
     * then shown.
     */
    var fullscreenShown = false
        set(value) {
            field = value
            // Setting it to false does not hide the web view again; only true changes visibility.
            if (value) webView.visibility = View.VISIBLE
        }

    /**
     * Once it becomes false, switching it back to true is reported.
     */
    var available = true
        set(value) {
            // Example: true to false logs only the availability-changed event. False to true logs
            // both this named event and the availability-changed event. Assigning the current
            // value logs nothing.
            if (!field && value) {
                logWithSource(
                    AnalyticsEvents.createNamedEvent(
                        "isAvailableCanNotBecomeTrueOnceBecomeFalse",
                        "Once `isAvailable` becomes false, it will not become true again."
                    )
                )
            }
            if (field != value) {
                logWithSource(
                    AnalyticsEvents.createEventFromEntry(Events.EventType.PAYMENT_VIEW_AVAILABILITY_CHANGED)
                        .addPaymentView(paymentView)
                )
            }
            field = value
        }

    /**
     * Read-only mirror of available for callers that must not set it.
     */
    val availableFlag: Boolean
        get() = available

    /**
     * Read-only mirror of fullscreenShown.
     */
    val isMovingFullscreen: Boolean
        get() = fullscreenShown

    init {
        try {
            val application: Application? = KlarnaMobileSDKCommon.application
            // A missing application context skips assetManager.loadAssets(). The error is logged and
            // the rest of the setup still runs.
            if (application?.applicationContext == null) {
                throw NullPointerException("Failed to retrieve application context")
            }
            assetManager.loadAssets()
        } catch (error: Throwable) {
            logError("Failed to initialize assets, error: ${error.message}")
        }

        // Log the controller initialization
        logWithSource(
            AnalyticsEvents.createEventFromEntry(Events.EventType.PAYMENTS_CONTROLLER_INIT)
                .addPaymentView(this.paymentView)
                .addWebView(webView)
        )

        // The web view is attached before start(), and the payment components are set after it.
        // registerComponents runs last in this block, so handlers are added only once the
        // controller has started.
        messageController.attachOwnedWebView(
            webView = webView,
            viewCategory = paymentView.category,
        )

        messageController.start()

        // Only weak references to the view and the web view are handed over. The callback list is
        // passed as the same object that addCallback and removeCallback change, not a copy.
        messageController.setPaymentComponents(CallbackHolder(
            WeakReference(paymentView),
            WeakReference(webView),
            callbacks
        ))
        registerComponents()
    }

    /**
     * Webview client used to handle navigation events.
     */
    private var webViewClient = PaymentExternalUrlClient(
        commonSDKController = messageController,
        paymentView = paymentView
    ).apply {
        parentComponent = this@PaymentViewController
    }

    /**
     * Must stay below webViewClient. Kotlin runs initializers and init blocks from top to bottom,
     * and loadWrapper reads webViewClient, which would still be unset if this block ran earlier.
     */
    init {
        loadWrapper()
    }

    /**
     * Loads wrapper from assets url
     */
    private fun loadWrapper() {
        // A web view that already has a parent counts as loaded, and nothing is added, set or
        // loaded again.
        if (webView.parent != null) return
        webView.webViewClient = webViewClient
        // Stays invisible until fullscreenShown is set to true.
        webView.visibility = View.INVISIBLE
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        paymentView.addView(webView, layoutParams)
        WrapperPath.getPath()
            ?.let { path ->
                val builder: Uri.Builder = Uri.parse("file://$path")
                    .buildUpon()
                    .apply {
                        appendQueryParameter(KEY_QUERY_PARAM_MOCK, "true")
                        appendQueryParameter(KEY_QUERY_PARAM_STORE_ALL, "true")
                        appendQueryParameter(KEY_QUERY_PARAM_LOGLEVEL, "0")
                    }
                val endpoint = integrationContext.resourceEndpoint.alternative
                builder.appendQueryParameter(KEY_QUERY_PARAM_ENDPOINT, endpoint.wrapperName)
                webViewHelper.buildHeaders(paymentView.context)?.forEach {
                    builder.appendQueryParameter(it.key, it.value)
                }
                try {
                    webView.settings.allowFileAccess = true
                    webView.loadUrl(builder.build().toString())
                } catch (error: Throwable) {
                    logError("Failed to load url, exception: ${error.message}")
                }
            }
            ?: logError("Failed to get wrapper path, unable to initialize Klarna Payments. This is a fatal error.")
    }

    /**
     * Registers native bridge components for communication with the WebView.
     */
    private fun registerComponents() {
        // Each handler object is added once per controller. BrowserMessageHandler is created here
        // instead of being kept in a field.
        messageController.addHandler(paymentViewBridge)
        messageController.addHandler(cacheHandler)
        messageController.addHandler(fullscreenHandler)
        messageController.addHandler(configurationHandler)
        messageController.addHandler(dataBridgeHandler)
        messageController.addHandler(layoutHandler)
        messageController.addHandler(sessionHandler)
        messageController.addHandler(lifecycleHandler)
        messageController.addHandler(fullscreenMessageHandler)
        messageController.addHandler(errorHandler)
        messageController.addHandler(eventHandler)
        messageController.addHandler(listenerHandler)
        messageController.addHandler(BrowserMessageHandler())
    }

    /**
     * Sends a message to the messageController.
     *
     * @param wvm Message to be sent.
     */
    fun sendMessage(wvm: WebViewMessage) {
        // Only messages whose params yield an action type are tracked. The state is set to PENDING
        // before sending, so a second send of the same action while it is still pending makes
        // ActionStateTracker log a pending-request event.
        wvm.params.parseActionType()?.let { action ->
            updateState(action, ActionState.PENDING)
        }
        messageController.sendMessage(wvm)
    }

    internal fun hasCallbacks(): Boolean {
        synchronized(callbacks) {
            return callbacks.isNotEmpty()
        }
    }

    /**
     * Adds a callback to the component.
     */
    internal fun addCallback(callback: KlarnaPaymentViewCallback) {
        synchronized(callbacks) {
            // The bridge receives the callback on every call, even a duplicate, while the local
            // list keeps at most one entry for each callback.
            paymentViewBridge.addCallback(callback)
            if (!callbacks.contains(callback)) {
                callbacks.add(callback)
            }
        }
    }

    /**
     * Removes a callback to the component.
     */
    internal fun removeCallback(callback: KlarnaPaymentViewCallback) {
        synchronized(callbacks) {
            // Removes the callback from both the bridge and the list. A callback that is absent
            // leaves the list unchanged.
            paymentViewBridge.removeCallback(callback)
            callbacks.remove(callback)
        }
    }

    fun onErrorOccurred(paymentView: KlarnaPaymentView, error: KlarnaPaymentsSDKError) {
        // Calls every callback registered at this moment in the order they were added; a copy
        // taken under the lock, so callbacks added or removed meanwhile do not disturb the loop.
        for (callback in synchronized(callbacks) { callbacks.toList() }) {
            callback.onErrorOccurred(paymentView, error)
        }
    }

    /**
     * Registers an event listener to handle incoming messages.
     *
     * @param listener The event listener to be added.
     */
    fun addEventListener(listener: KlarnaEventListener) {
        // Listeners are stored in listenerHandler, not in this class.
        listenerHandler.addEventListener(listener)
    }

    /**
     * Removes an event listener that was previously added.
     *
     * @param listener The event listener to be removed.
     */
    fun removeEventListener(listener: KlarnaEventListener) {
        listenerHandler.removeEventListener(listener)
    }

    /**
     * Action state management
     */
    internal fun updateState(action: LifecycleStage?, state: ActionState) {
        // A null action, for example when parseActionType found none, is ignored.
        action?.let {
            stateTracker.updateState(it, state)
        }
    }

    companion object {
        /**
         * Query parameter names that loadWrapper appends to the wrapper URL.
         */
        private const val KEY_QUERY_PARAM_MOCK: String = "mockkp"

        private const val KEY_QUERY_PARAM_STORE_ALL: String = "storeall"

        private const val KEY_QUERY_PARAM_LOGLEVEL: String = "loglevel"

        private const val KEY_QUERY_PARAM_ENDPOINT: String = "endpoint"
    }

}
