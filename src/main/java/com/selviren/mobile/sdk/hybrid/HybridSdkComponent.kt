/*
 * Builds the root component of the hybrid integration. It creates each shared service with itself
 * as parent, registers a fixed set of message handlers on a CommonSDKController and passes it the
 * return URL. The host then hands web views to setupWebView and bindWebView, which delegate to
 * that controller, and isUrlAllowed checks the blocklist from the configuration asset. The
 * callback is held weakly and read once during construction to choose the fullscreen handler.
 */
package com.selviren.mobile.sdk.hybrid

import android.webkit.WebView
import com.selviren.mobile.WebViewHelper
import com.selviren.mobile.sdk.analytics.AnalyticsManager
import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDK
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback
import com.selviren.mobile.sdk.asset.AssetManager
import com.selviren.mobile.sdk.bridge.HybridSDKAbstraction
import com.selviren.mobile.sdk.common.CommonSDKController
import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.component.HybridComponent
import com.selviren.mobile.sdk.component.controller.IntegrationContext
import com.selviren.mobile.sdk.core.natives.delegates.CacheHandler
import com.selviren.mobile.sdk.core.natives.delegates.ConfigurationHandler
import com.selviren.mobile.sdk.events.EventLoggingComponent
import com.selviren.mobile.sdk.experiment.ExperimentsController
import com.selviren.mobile.sdk.fullscreen.message.ConnectivityHandler
import com.selviren.mobile.sdk.fullscreen.message.CookieHandler
import com.selviren.mobile.sdk.fullscreen.message.DataBridgeHandler
import com.selviren.mobile.sdk.fullscreen.message.EventDispatchHandler
import com.selviren.mobile.sdk.fullscreen.message.FullscreenEventHandlerBase
import com.selviren.mobile.sdk.fullscreen.message.FullscreenMessageHandler
import com.selviren.mobile.sdk.fullscreen.message.KeyboardHandler
import com.selviren.mobile.sdk.fullscreen.message.LoggerHandler
import com.selviren.mobile.sdk.fullscreen.message.OrientationHandler
import com.selviren.mobile.sdk.fullscreen.message.ScrollHandler
import com.selviren.mobile.sdk.fullscreen.message.StorageHandler
import com.selviren.mobile.sdk.fullscreen.message.WebViewTracker
import com.selviren.mobile.sdk.internalbrowser.BrowserMessageHandler
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeatureManager
import java.lang.ref.WeakReference
import java.net.MalformedURLException

/**
 * The SDK component for the hybrid Klarna SDK integration, built on top of [CommonSDKController].
 */
internal class HybridSdkComponent(
    hybridSDK: HybridSDKAbstraction,
    returnURL: String,
    eventListener: WeakReference<KlarnaHybridSDKCallback>,
    resourceEndpoint: KlarnaResourceEndpoint,
) : HybridComponent {

    /**
     * Reads the version from CommonSDKController on every access rather than storing it.
     */
    companion object {
        /**
         * The version of the SDK
         */
        val sdkVersion: String
            get() = CommonSDKController.sdkVersion
    }

    /**
     * Services are initialised in declaration order and each receives this, so a service that read
     * a later field from its constructor would find it still unset.
     */
    override var eventSender: EventLoggingComponent =
        EventLoggingComponent(this, AnalyticsManager.create(this))
    override val configSource: AnalyticsComponent = AnalyticsComponent.create(this)
    override val assetManager: AssetManager = AssetManager(this)
    override val webViewHelper: WebViewHelper = WebViewHelper(this)
    /**
     * The flag is true when hybridSDK is an implementation of the abstraction other than the
     * concrete SDK class imported here.
     */
    override val integrationContext: IntegrationContext = IntegrationContext(
        integration = SdkType.HybridSdk(hybridSDK !is KlarnaHybridSDK),
        resourceEndpoint = resourceEndpoint
    )
    override val experimentsController: ExperimentsController = ExperimentsController(this)
    override val apiFeatureManager: ApiFeatureManager = ApiFeatureManager(this)

    /**
     * Every handler in init is registered on the instance created here, while setupWebView and
     * bindWebView use whatever instance the property holds when they are called.
     */
    var messageRouter: CommonSDKController = CommonSDKController(this)
    private val blacklistChecker = BlacklistChecker(this)
    private val eventListenerRef: WeakReference<KlarnaHybridSDKCallback> = eventListener

    private val fullscreenMessageHandler: FullscreenMessageHandler = FullscreenMessageHandler()
    private val webViewTracker: WebViewTracker = WebViewTracker()
    private val orientationHandler: OrientationHandler = OrientationHandler()
    private val keyboardHandler: KeyboardHandler = KeyboardHandler()
    private val scrollHandler: ScrollHandler = ScrollHandler()
    private val dataBridgeHandler: DataBridgeHandler = DataBridgeHandler()
    private val cookieHandler: CookieHandler = CookieHandler()
    private val connectivityHandler: ConnectivityHandler = ConnectivityHandler()
    private val defaultFullscreenHandler: FullscreenEventHandlerBase = FullscreenEventHandlerBase()
    private val storageHandler: StorageHandler = StorageHandler()
    private val loggerHandler: LoggerHandler = LoggerHandler()
    private val eventDispatchHandler: EventDispatchHandler = EventDispatchHandler()
    /**
     * Set only when a callback is present at construction, and null otherwise.
     */
    private var fullscreenHandler: FullscreenEventHandler? = null

    init {
        // Initialize asset manager
        try {
            // A missing context is turned into an exception so that the same catch as load
            // failures logs it, and construction continues either way.
            val application = KlarnaMobileSDKCommon.application
            val context = application?.applicationContext
            if (context == null) throw NullPointerException("Failed to retrieve application context")
            assetManager.loadAssets()
        } catch (e: Throwable) {
            logError("Failed to initialize assets, error: ${e.message}")
        }

        // Exactly one fullscreen handler is registered, either the default one or the
        // callback-backed one.
        messageRouter.addHandler(fullscreenMessageHandler)
        // The weak reference is read once, so if the callback was already collected, the default
        // handler stays in use for this component's lifetime.
        val callback = eventListener.get()
        if (callback == null)
            messageRouter.addHandler(defaultFullscreenHandler)
        else {
            fullscreenHandler = FullscreenEventHandler(callback)
            messageRouter.addHandler(fullscreenHandler!!)
        }
        messageRouter.addHandler(orientationHandler)
        messageRouter.addHandler(keyboardHandler)
        messageRouter.addHandler(webViewTracker)
        messageRouter.addHandler(dataBridgeHandler)
        messageRouter.addHandler(scrollHandler)
        messageRouter.addHandler(cookieHandler)
        messageRouter.addHandler(connectivityHandler)
        messageRouter.addHandler(storageHandler)
        messageRouter.addHandler(loggerHandler)
        messageRouter.addHandler(eventDispatchHandler)
        messageRouter.addHandler(ConfigurationHandler())
        messageRouter.addHandler(CacheHandler())
        messageRouter.addHandler(BrowserMessageHandler())
        try {
            // Only MalformedURLException is caught, and any other exception from handleReturnUrl
            // propagates out of the constructor.
            messageRouter.handleReturnUrl(returnURL)
        } catch (e: MalformedURLException) {
            logError("Failed to set return url")
        }
    }

    fun addEventListener(listener: KlarnaEventListener) {
        eventDispatchHandler.addEventListener(listener)
    }

    fun removeEventListener(listener: KlarnaEventListener) {
        eventDispatchHandler.removeEventListener(listener)
    }

    /**
     * Attaches the web view to the controller before starting it.
     */
    fun setupWebView(webView: WebView) {
        messageRouter.attachUnownedWebView(webView)
        messageRouter.start()
    }

    /**
     * Returns whatever onPageWillLoad returns for this web view.
     */
    fun bindWebView(webView: WebView) = messageRouter.onPageWillLoad(webView)

    /**
     * Reads the blocklist here and passes it explicitly, so the checker's default argument is
     * unused; for example, with no config asset the list is null and every URL is allowed.
     */
    fun isUrlAllowed(url: String): Boolean {
        val configFile = configSource.loadAsset()
        val list = configFile?.configuration?.featureToggles?.blacklistUrls
        return !blacklistChecker.isBlacklisted(url, list)
    }
}
