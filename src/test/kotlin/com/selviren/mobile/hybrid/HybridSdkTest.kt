/*
 * Robolectric tests of the hybrid SDK on a merchant web view, with each bridge service exercised
 * by messages from a WebSide playing the page. setUp writes a config whose blacklistUrls toggle
 * blocks one pattern. It then builds the SDK with a callback that records each fullscreen step
 * without completing it, runs setupWebView and bindWebView on the page's web view, and adds
 * receiver Page. Tests compare answers, dialog state, logs and listener calls, and the last two
 * build HybridSdkComponent and BlacklistChecker directly.
 */
package com.selviren.mobile.hybrid

import android.app.Activity
import android.util.Log
import android.webkit.WebView
import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDK
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.hybrid.BlacklistChecker
import com.selviren.mobile.sdk.hybrid.HybridSdkComponent
import com.selviren.mobile.sdk.logging.KlarnaLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.ref.WeakReference

/** The hybrid integration and each bridge service, through [KlarnaHybridSDK] on a merchant web view. */
@RunWith(RobolectricTestRunner::class)
class HybridSdkTest {
    private lateinit var page: WebSide
    private lateinit var sdk: KlarnaHybridSDK
    /**
     * Each fullscreen step with its completion, left unrun so that the test decides when the step
     * finishes.
     */
    private val steps = mutableListOf<Pair<String, OnCompletion>>()
    private val callback = object : KlarnaHybridSDKCallback {
        override fun willShowFullscreenContent(webView: WebView, completion: OnCompletion) { steps += "willShow" to completion }
        override fun didShowFullscreenContent(webView: WebView, completion: OnCompletion) { steps += "didShow" to completion }
        override fun willHideFullscreenContent(webView: WebView, completion: OnCompletion) { steps += "willHide" to completion }
        override fun didHideFullscreenContent(webView: WebView, completion: OnCompletion) { steps += "didHide" to completion }
    }

    @Before fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        KlarnaMobileSDKCommon.application = app
        // Written before the SDK is built; the pattern ends in * so that it covers every path on
        // that host.
        File(app.filesDir, WebResource.ConfigJson.fileName)
            .writeText("""{"configuration":{"featureToggles":{"blacklistUrls":["https://blocked.example/*"]}}}""")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        page = WebSide(activity)
        activity.setContentView(page.webView)
        sdk = KlarnaHybridSDK("merchant-app://return", callback)
        sdk.setupWebView(page.webView)
        sdk.bindWebView(page.webView)
        // Page is added in setUp, so each test's sends get their answers back at once.
        page.addReceiver("Page")
    }

    @After fun tearDown() = KlarnaLogger.setLoggingLevel(KlarnaLogger.LogLevel.Off)

    @Test fun hybridIntegration() {
        // The bridge script is evaluated first and the wrapper init script second.
        assertTrue(page.scripts[0].contains("message bridge script"))
        assertTrue(page.scripts[1].contains("wrapper init script"))
        val moves = listOf("fullscreenReplaceWebView", "fullscreenMoveWebView", "fullscreenReplaceOverlay", "fullscreenRestoreWebView")
        for (action in moves) {
            // No answer yet, because the response waits for the callback's completion.
            assertEquals(emptyList<String>(), page.send(action))
            val before = page.scripts.size
            // Running the last recorded completion sends exactly one success response, found among
            // the scripts after before.
            steps.last().second.run()
            assertEquals(listOf("${action}Response -> Page {\"success\":\"true\"}"), page.answers(before))
        }
        // There is one step per move: replace web view gives willShow, move gives didShow, replace
        // overlay gives willHide and restore gives didHide.
        assertEquals(listOf("willShow", "didShow", "willHide", "didHide"), steps.map { it.first })
        assertFalse(sdk.isUrlAllowed("https://blocked.example/checkout"))
        assertTrue(sdk.isUrlAllowed("https://shop.example/checkout"))
    }

    @Test fun dataService() {
        // putData echoes key and value, getData returns the stored "3", and a key never stored
        // comes back with no value.
        assertEquals(listOf("putDataResponse -> Page {\"key\":\"basket\",\"value\":\"3\"}"),
            page.send("putData", """{"key":"basket","value":"3"}"""))
        assertEquals(listOf("getDataResponse -> Page {\"key\":\"basket\",\"value\":\"3\"}"), page.send("getData", """{"key":"basket"}"""))
        assertEquals(listOf("getDataResponse -> Page {\"key\":\"none\"}"), page.send("getData", """{"key":"none"}"""))
    }

    @Test fun separateFullscreenService() {
        // The URL is loaded before the dialog exists and shows up in the dialog's web view once
        // fullscreenShow runs.
        page.send("fullscreenLoadUrl", """{"url":"https://shop.example/terms"}""")
        assertEquals(listOf("fullscreenShowResponse -> Page {\"success\":\"true\"}"),
            page.send("fullscreenShow", """{"placement":"bottom","initialHeight":"300"}"""))
        val dialog = ShadowDialog.getLatestDialog()
        val fullscreen = WebSide.webViewIn(dialog)
        assertEquals("https://shop.example/terms", shadowOf(fullscreen).lastLoadedUrl)
        // initialHeight arrives as the string "300" and becomes a layout height of 300;
        // heightChanged then sets 420.
        assertEquals(300, fullscreen.layoutParams.height)
        page.send("heightChanged", """{"height":"420"}""")
        assertEquals(420, fullscreen.layoutParams.height)
        page.send("fullscreenLoadHtml", """{"html":"<p>Terms</p>","url":"https://shop.example/"}""")
        assertEquals("<p>Terms</p>", shadowOf(fullscreen).lastLoadDataWithBaseURL.data)
        assertEquals(listOf("fullscreenHideResponse -> Page {\"success\":\"true\"}"), page.send("fullscreenHide"))
        assertFalse(dialog.isShowing)
        // A second hide finds nothing shown and answers success false.
        assertEquals(listOf("fullscreenHideResponse -> Page {\"success\":\"false\"}"), page.send("fullscreenHide"))
    }

    /** A feature as the getApiFeaturesResponse carries it, in its "features" JSON string. */
    private fun feature(name: String, version: Int, enabled: Boolean) =
        """{\"name\":\"$name\",\"version\":$version,\"enabled\":$enabled}"""

    @Test fun apiFeaturesService() {
        // The defaults, in the order the response lists them. features is a JSON array carried as
        // one escaped string, with internal-browser version 2 disabled.
        val features = listOf(feature("card-scanning", 1, false), feature("3ds-browser", 1, true),
            feature("internal-browser", 1, true), feature("internal-browser", 2, false))
        assertEquals(listOf("getApiFeaturesResponse -> Page {\"features\":\"${features.joinToString(",", "[", "]")}\"}"),
            page.send("getApiFeatures"))
    }

    @Test fun experimentsService() {
        val enable = """[{\"reference\":\"in-app-sdk-new-internal-browser\",\"variate\":\"new-internal-browser-enable\"}]"""
        // setExperiments sends no answer, and this experiment's variate enables internal-browser
        // version 2.
        assertEquals(emptyList<String>(), page.send("setExperiments", """{"experiments":"$enable"}"""))
        assertTrue(page.send("getApiFeatures").single().contains(feature("internal-browser", 2, true)))
    }

    @Test fun loggingService() {
        page.send("logMessage", """{"level":"error","message":"first"}""")
        page.send("toggleLogging", """{"type":"debug","shouldLogToConsoleApp":"true"}""")
        page.send("logMessage", """{"level":"error","message":"second"}""")
        page.send("toggleLogging", """{"type":"debug","shouldLogToConsoleApp":"false"}""")
        page.send("logMessage", """{"level":"error","message":"third"}""")
        // Only the message logged while console logging was toggled on reaches the LoggerHandler
        // tag.
        assertEquals(listOf("second"), ShadowLog.getLogsForTag("LoggerHandler").filter { it.type == Log.ERROR }.map { it.msg })
    }

    @Test fun merchantEventService() {
        val seen = mutableListOf<String>()
        val kept = KlarnaEventListener { name, body -> seen += "kept $name $body" }
        val removed = KlarnaEventListener { name, body -> seen += "removed $name $body" }
        sdk.addEventListener(kept)
        sdk.addEventListener(removed)
        // The removed listener gets nothing, and eventBody is handed over as a string.
        sdk.removeEventListener(removed)
        page.send("merchantEvent", """{"eventName":"basketChanged","eventBody":"{\"items\":3}"}""")
        assertEquals(listOf("kept basketChanged {\"items\":3}"), seen)
    }

    @Test fun movingFullscreenWithoutCallbackAnswersAtOnce() {
        // Built with an empty callback reference and only setupWebView, so with no callback to
        // wait on, the move answers within the same send.
        val bare = HybridSdkComponent(sdk, "merchant-app://return", WeakReference(null), KlarnaResourceEndpoint.DEFAULT)
        bare.setupWebView(page.webView)
        page.addReceiver("Page")
        assertEquals(listOf("fullscreenReplaceWebViewResponse -> Page {\"success\":\"true\"}"), page.send("fullscreenReplaceWebView"))
    }

    @Test fun blacklistPatterns() {
        val checker = BlacklistChecker(HybridSdkComponent(sdk, "merchant-app://return", WeakReference(callback), KlarnaResourceEndpoint.DEFAULT))
        val list = arrayListOf("https://shop.example/*", "https://pay.example/(a)")
        // Matching ignores case, as the upper-case scheme and host show, and * covers the rest of
        // the path.
        assertTrue(checker.isBlacklisted("HTTPS://SHOP.example/a/b", list))
        // The dot is literal, so shopXexample does not match.
        assertFalse(checker.isBlacklisted("https://shopXexample/a", list))
        // Parentheses are literal, and a pattern without * must match the whole URL, so the extra
        // /b misses.
        assertTrue(checker.isBlacklisted("https://pay.example/(a)", list))
        assertFalse(checker.isBlacklisted("https://pay.example/(a)/b", list))
        // An empty list blocks nothing.
        assertFalse(checker.isBlacklisted("https://shop.example/a", arrayListOf()))
    }
}
