/*
 * Robolectric tests that play the page side of the message bridge through a WebSide and check how
 * hybrid integrations route each message. Each test builds one or more HybridSdkComponent
 * instances on the same web view. Each one carries a probe that appends its name to ran and stores
 * its NativeComponent in native. The tests then send messages and compare the answers the page
 * received. setUp sets the SDK application, writes the config file and clears the cached CONFIG
 * analytics component, and tearDown resets logging and that cache, so no test inherits another's
 * state.
 */
package com.selviren.mobile.bridge

import android.app.Activity
import android.util.Log
import com.selviren.mobile.hybrid.WebSide
import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.bridge.HybridSDKAbstraction
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.hybrid.HybridSdkComponent
import com.selviren.mobile.sdk.logging.KlarnaLogger
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeature
import com.selviren.mobile.sdk.webview.cache.apifeature.ApiFeatureManager
import eu.zalvania.lab.ntmwrapp.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.ref.WeakReference

/** The routing rules the hybrid integration and the bridge services rest on, played from the page. */
@RunWith(RobolectricTestRunner::class)
class MessageRoutingTest {
    private lateinit var page: WebSide
    /**
     * Names of the probes that ran, in the order they ran, which everyAcceptingHandlerRuns relies
     * on.
     */
    private val ran = mutableListOf<String>()
    /**
     * The component handed to the most recent probe; it stays null until a probe runs, so tests
     * send "probe" before reading it with !!.
     */
    private var native: NativeComponent? = null

    /** The integrations made, held as a merchant holds its own: the web view's bridge reaches them only weakly. */
    private val integrations = mutableListOf<HybridSdkComponent>()

    /** A handler that accepts [action] and notes that it ran and on which native component. */
    private fun probe(name: String, action: String = "probe") = object : MessageHandler {
        // Matches on action alone, so several probes for the same action all accept it.
        override fun canHandleMessage(message: WebViewMessage) = message.action == action
        override fun handleMessage(message: WebViewMessage, nativeComponent: NativeComponent) {
            ran += name
            native = nativeComponent
        }
    }

    /** A hybrid integration on the page's web view, as KlarnaHybridSDK builds it, with a probe added. */
    private fun hybrid(returnUrl: String = "merchant-app://return") =
        HybridSdkComponent(object : HybridSDKAbstraction {}, returnUrl, WeakReference(null), KlarnaResourceEndpoint.DEFAULT).apply {
            setupWebView(page.webView)
            bindWebView(page.webView)
            // Every integration answers the action "probe", which fills native with its component.
            messageRouter.addHandler(probe("probe"))
            // Kept in integrations so it stays strongly reachable for the whole test.
            integrations += this
        }

    private fun errors() = ShadowLog.getLogs().filter { it.type == Log.ERROR }.map { it.msg }

    @Before fun setUp() {
        KlarnaMobileSDKCommon.application = RuntimeEnvironment.getApplication()
        // Written before any integration is built; its console debug toggle is set to level error.
        File(RuntimeEnvironment.getApplication().filesDir, WebResource.ConfigJson.fileName)
            .writeText("""{"configuration":{"debugToggles":{"console":{"level":"error"}}}}""")
        AnalyticsComponent.forType(AnalyticsComponent.CONFIG).clearCache()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        page = WebSide(activity)
        activity.setContentView(page.webView)
    }

    @After fun tearDown() {
        KlarnaLogger.setLoggingLevel(KlarnaLogger.LogLevel.Off)
        AnalyticsComponent.forType(AnalyticsComponent.CONFIG).clearCache()
    }

    /**
     * Two extra probes join the built-in getData service. The page still gets one answer, with no
     * value because nothing was stored under k, and both probes run in the order they were added.
     */
    @Test fun everyAcceptingHandlerRuns() {
        val sdk = hybrid()
        sdk.messageRouter.addHandler(probe("first", "getData"))
        sdk.messageRouter.addHandler(probe("second", "getData"))
        page.addReceiver("Page")
        assertEquals(listOf("getDataResponse -> Page {\"key\":\"k\"}"), page.send("getData", """{"key":"k"}"""))
        assertEquals(listOf("first", "second"), ran)
    }

    /**
     * No receiver Page exists yet, so the putData answer is held. Once Page is added the answer
     * arrives, which is why answers() reads from the first script.
     */
    @Test fun messageForUnknownReceiverWaitsUntilItIsAdded() {
        hybrid()
        assertEquals(emptyList<String>(), page.send("putData", """{"key":"k","value":"v"}"""))
        page.addReceiver("Page")
        assertEquals(listOf("putDataResponse -> Page {\"key\":\"k\",\"value\":\"v\"}"), page.answers())
    }

    @Test fun unhandledActionIsLoggedAndReported() {
        hybrid()
        page.addReceiver("Page")
        assertEquals(emptyList<String>(), page.send("noSuchAction"))
        assertTrue(errors().contains("Unhandled message with action noSuchAction"))
        // The failedToFindHandlerForAction entry appears after send returns, so the test polls for
        // it.
        waitFor { ShadowLog.getLogs().any { it.msg.contains("failedToFindHandlerForAction") } }
    }

    @Test fun returnUrlWithoutSchemeIsRefused() {
        hybrid("merchant-app-return")
        page.send("probe")
        assertNull(native!!.returnUrl)
        assertTrue(errors().contains("Failed to set return url"))
        hybrid("merchant-app://return")
        page.send("probe")
        assertEquals("merchant-app://return", native!!.returnUrl)
    }

    @Test fun fullscreenFromOtherSenderThanOwner() {
        hybrid()
        page.addReceiver("Page")
        page.addReceiver("Other")
        // Page's fullscreenShow succeeds and makes Page the owner, so Other's request is answered
        // with success false.
        assertEquals(listOf("fullscreenShowResponse -> Page {\"success\":\"true\"}"), page.send("fullscreenShow", sender = "Page"))
        assertEquals(listOf("fullscreenShowResponse -> Other {\"success\":\"false\"}"), page.send("fullscreenShow", sender = "Other"))
        page.send("probe")
        val fromOther = WebViewMessage("fullscreenShow", "Other", "Native", "1", emptyMap())
        // While Page owns fullscreen, a message from Other is not from an allowed sender; after
        // Page's fullscreenHide it is.
        assertFalse(native!!.checkAllowedSender(fromOther))
        page.send("fullscreenHide", sender = "Page")
        assertTrue(native!!.checkAllowedSender(fromOther))
    }

    @Test fun apiFeatureVersions() {
        // The defaults give internal-browser version 1, and adding version 2 raises the maximum to
        // 2. A version 3 update leaves two entries, and disabling the name makes the maximum null,
        // as an unknown name does.
        val features = ApiFeatureManager(null).apply { setApiFeatures() }
        assertEquals(1, features.getMaxVersion("internal-browser"))
        features.updateFeature(ApiFeature("internal-browser", 2, true))
        assertEquals(2, features.getMaxVersion("internal-browser"))
        features.updateFeature(ApiFeature("internal-browser", 3, true))
        assertEquals(2, features.getFeaturesByName("internal-browser").size)
        features.setFeatureEnabled("internal-browser", false)
        assertNull(features.getMaxVersion("internal-browser"))
        assertNull(features.getMaxVersion("no-such-feature"))
    }
}
