/*
 * Tests the payment view as a merchant uses it, with the test playing the wrapper page by hand.
 * Messages go in through the bridge's JavaScript interface, called by reflection. What the library
 * sends back is read from the last script the web view evaluated. A typical test calls pageLoaded,
 * calls a view action, checks sent(), and replies with answer(). Callback calls are recorded as
 * strings in calls, and the controller's per-stage action state is read through its private
 * stateTracker field.
 */
package com.selviren.mobile.payments

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentsSDKError
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.core.webview.WebViewBridge
import com.selviren.mobile.sdk.payments2.ActionState
import com.selviren.mobile.sdk.payments2.ActionStateTracker
import com.selviren.mobile.sdk.payments2.PaymentViewController
import eu.zalvania.lab.ntmwrapp.waitFor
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The payment view as a merchant places it; the wrapper page is played through the bridge's
 * JavaScript interface (no page script runs under Robolectric).
 */
@RunWith(RobolectricTestRunner::class)
class PaymentViewTest {
    /**
     * Each callback appends one line in a fixed format, so tests compare whole ordered lists, and
     * a callback that fires twice appears twice.
     */
    private val calls = mutableListOf<String>()
    private val callback = object : KlarnaPaymentViewCallback {
        override fun onInitialized(view: KlarnaPaymentView) { calls += "initialized" }
        override fun onLoaded(view: KlarnaPaymentView) { calls += "loaded" }
        override fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean) { calls += "review $showForm" }
        override fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean) {
            calls += "authorized $approved $authToken $finalizeRequired"
        }
        override fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) { calls += "reauthorized $approved $authToken" }
        override fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?) { calls += "finalized $approved $authToken" }
        override fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentsSDKError) {
            // invalidFields prints as a list: the page text ["email","phone"] shows as [email,
            // phone].
            calls += "error ${error.name} ${error.action} ${error.invalidFields}"
        }
    }
    private lateinit var activity: Activity
    private lateinit var view: KlarnaPaymentView
    private lateinit var webView: WebView

    /**
     * Runs before each test with a fresh activity and view. The view's first child is taken to be
     * its WebView, and the cast fails if it is not.
     */
    @Before fun placeView() {
        KlarnaMobileSDKCommon.application = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = KlarnaPaymentView(activity, "pay_later", callback)
        activity.setContentView(view)
        webView = view.getChildAt(0) as WebView
    }

    /** The wrapper page finished loading (the bridge scripts go in) and announced its receiver. */
    private fun pageLoaded() {
        // Robolectric never finishes loading a page on its own, so onPageFinished is invoked by
        // hand with the URL the view last loaded.
        shadowOf(webView).webViewClient.onPageFinished(webView, shadowOf(webView).lastLoadedUrl)
        post("""{"type":"ReceiverAdded","receiverName":"KlarnaPaymentsWrapper"}""")
    }

    /** The wrapper page posting [text] through the bridge's JavaScript interface. */
    private fun post(text: String) {
        // postMessage is looked up and invoked by reflection with the raw text, as page script
        // would call the interface; the interface's class is never named.
        val bridge = shadowOf(webView).getJavascriptInterface(WebViewBridge.JS_INTERFACE_NAME)
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, text)
    }

    /** The wrapper page posting the message [json], as its bridge does. */
    private fun postMessage(json: String) = post("""{"type":"MessagePosted","message":$json}""")

    /** The last message the library posted into the wrapper page. */
    private fun sent(): JsonObject {
        val script = shadowOf(webView).lastEvaluatedJavascript
        // The library sends by evaluating window.postMessage(<json>, '*'), and stripping that
        // exact prefix and suffix leaves the JSON. Only the last evaluated script is visible, so
        // earlier messages cannot be read.
        return JsonParser.parseString(script.removePrefix("window.postMessage(").removeSuffix(", '*');")).asJsonObject
    }

    /** The wrapper answering the last sent action with [params], as [actionType] (else its own response). */
    private fun answer(vararg params: Pair<String, String>, actionType: String? = null) {
        // Answers whatever sent() returns at this moment, so it must follow the action under test
        // with no other send in between.
        val request = sent()
        val body = JsonObject().apply {
            addProperty("action", "actionToNative")
            addProperty("sender", "KlarnaPaymentsWrapper")
            addProperty("receiver", "Native")
            addProperty("messageId", request["messageId"].asString)
            add("params", JsonObject().apply {
                // The reply type is the request's actionType with Response appended (X gives
                // XResponse), unless actionType overrides it, as the error tests do with
                // errorResponse. The reply also reuses the request's messageId.
                addProperty("actionType", actionType ?: (request["params"].asJsonObject["actionType"].asString + "Response"))
                params.forEach { (k, v) -> addProperty(k, v) }
            })
        }
        postMessage(body.toString())
    }

    /** The state the controller's tracker holds for [stage]. */
    private fun state(stage: LifecycleStage): ActionState? {
        // The private stateTracker field is read by reflection, so renaming or retyping it breaks
        // these tests at run time, not at compile time.
        val field = PaymentViewController::class.java.getDeclaredField("stateTracker").apply { isAccessible = true }
        return (field.get(view.paymentSDKController) as ActionStateTracker).getState(stage)
    }

    /** The wrapper sending a moving-fullscreen [action]; gives the success of the native answer. */
    private fun fullscreen(action: String): String {
        // A fullscreen step arrives as its own action rather than actionToNative. The checks
        // require the native reply to be <action>Response with the same messageId and a success
        // string in params.
        postMessage("""{"action":"$action","sender":"KlarnaPaymentsWrapper","receiver":"Native","messageId":"m-$action","params":{}}""")
        val answer = sent()
        assertEquals("${action}Response", answer["action"].asString)
        assertEquals("m-$action", answer["messageId"].asString)
        return answer["params"].asJsonObject["success"].asString
    }

    /**
     * A main-frame GET with a user gesture. The optional referer becomes the only header, which
     * the card-scan test uses to vary the origin.
     */
    private fun request(url: String, referer: String? = null) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = referer?.let { mapOf("Referer" to it) } ?: emptyMap()
    }

    @Test fun merchantFlow() {
        // The wrapper page is loaded when the view is constructed, before initialize is called.
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("kp_index.html?mockkp=true&storeall=true&loglevel=0&endpoint="))
        view.initialize("client-token", "merchant://return")
        // The client token shows up in sent() after pageLoaded, so the initialize request reaches
        // the page once it has loaded and announced its receiver.
        pageLoaded()
        assertEquals("client-token", sent()["params"].asJsonObject["clientToken"].asString)
        answer()
        view.load("""{"order": 1}""")
        val load = sent()["params"].asJsonObject
        // sessionData goes out compacted, {"order": 1} becoming {"order":1}, so the text is parsed
        // and re-serialized rather than passed through.
        assertEquals("pay_later" to """{"order":1}""", load["paymentMethodCategories"].asString to load["sessionData"].asString)
        // The web view stays invisible while the load is unanswered and becomes visible once the
        // page answers showForm true.
        assertEquals(View.INVISIBLE, webView.visibility)
        answer("showForm" to "true")
        assertEquals(View.VISIBLE, webView.visibility)
        view.authorize(autoFinalize = false)
        assertEquals("false", sent()["params"].asJsonObject["autoFinalize"].asString)
        answer("approved" to "true", "authToken" to "auth-1", "finalizeRequired" to "true")
        view.finalize()
        answer("approved" to "true", "authToken" to "auth-2")
        view.reauthorize()
        answer("approved" to "false")
        // Only answered actions produce callbacks. The unapproved reauthorize carries no token and
        // so prints null.
        assertEquals(
            listOf("initialized", "loaded", "authorized true auth-1 true", "finalized true auth-2", "reauthorized false null"),
            calls
        )
        // An answered authorize leaves its stage FINISHED, and the completed flow leaves the view
        // available.
        assertEquals(ActionState.FINISHED, state(LifecycleStage.Authorize))
        assertTrue(view.isAvailable)
    }

    /**
     * Text that is not valid JSON is still sent: sessionData reads as "null" and the raw text goes
     * in sessionDataString.
     */
    @Test fun undecodableSessionDataIsSentAsNullBesideTheRawText() {
        pageLoaded()
        view.reauthorize("{oops")
        val params = sent()["params"].asJsonObject
        assertEquals("null" to "{oops", params["sessionData"].asString to params["sessionDataString"].asString)
    }

    /**
     * A second load before the first is answered leaves the stage PENDING. It is reported in the
     * log as paymentsActionRequestPending naming Load, and the log is polled because that entry
     * may come later.
     */
    @Test fun secondCallWhilePendingIsReported() {
        pageLoaded()
        view.load()
        view.load()
        assertEquals(ActionState.PENDING, state(LifecycleStage.Load))
        waitFor {
            ShadowLog.getLogs().any { it.msg.startsWith("paymentsActionRequestPending") && it.msg.contains(""""action":"Load"""") }
        }
    }

    /**
     * A response whose actionType matches no action changes nothing. The earlier loaded stays the
     * only callback, and its showForm false does not make the view unavailable as it would in a
     * real reply.
     */
    @Test fun unknownActionTypeIsIgnored() {
        pageLoaded()
        view.load()
        answer()
        postMessage("""{"action":"actionToNative","sender":"KlarnaPaymentsWrapper","receiver":"Native","messageId":"x",""" +
            """"params":{"actionType":"shipResponse","showForm":"false"}}""")
        assertEquals(listOf("loaded"), calls)
        assertTrue(view.isAvailable)
    }

    /**
     * showForm false in a review answer reaches the callback and turns isAvailable false.
     */
    @Test fun showFormFalseMakesTheViewUnavailable() {
        pageLoaded()
        view.loadPaymentReview()
        answer("showForm" to "false")
        assertEquals(listOf("review false"), calls)
        assertFalse(view.isAvailable)
    }

    /**
     * An error with isPublic false is kept from the merchant: no callback, and the stage stays
     * PENDING. A public one reaches onErrorOccurred with its fields and returns the stage to IDLE.
     */
    @Test fun publicErrorReachesTheCallbackAndResetsTheStage() {
        pageLoaded()
        view.authorize()
        answer("isPublic" to "false", "error" to "Internal", "action" to "authorize", actionType = "errorResponse")
        assertEquals(emptyList<String>(), calls)
        assertEquals(ActionState.PENDING, state(LifecycleStage.Authorize))
        answer("isPublic" to "true", "error" to "InvalidFields", "action" to "authorize",
            "invalidFields" to """["email","phone"]""", actionType = "errorResponse")
        assertEquals(listOf("error InvalidFields authorize [email, phone]"), calls)
        assertEquals(ActionState.IDLE, state(LifecycleStage.Authorize))
    }

    /**
     * A replace-overlay sent before any replace-webview is refused with false. The four steps in
     * proper order each succeed, and afterwards the web view is back as the view's first child.
     */
    @Test fun movingFullscreenAnswersEachStepInOrder() {
        pageLoaded()
        assertEquals("false", fullscreen("fullscreenReplaceOverlay"))
        assertEquals(
            listOf("true", "true", "true", "true"),
            listOf("fullscreenReplaceWebView", "fullscreenMoveWebView", "fullscreenReplaceOverlay", "fullscreenRestoreWebView")
                .map(::fullscreen)
        )
        assertEquals(webView, view.getChildAt(0))
    }

    /**
     * The web view client answers requests to the in-app bridge path itself, echoing the id query
     * parameter. cardScanningEnabled gives enabled false, and scanCardNoAndExpiration gives only
     * the id. The origin comes from the Referer header: a host that merely ends in the same
     * letters, with no dot before them, gets null, so the check has to match whole domain labels.
     */
    @Test fun cardScanRequestsFromAllowedOriginsAreAnsweredLocally() {
        fun answer(path: String, referer: String) = shadowOf(webView).webViewClient
            .shouldInterceptRequest(webView, request("https://cdn.test/pgw-in-app-sdk-bridge/$path?id=7", referer))
            ?.data?.reader()?.readText()
        assertEquals("""{"id":"7","enabled":false}""", answer("cardScanningEnabled", "https://pay.selviren.com/x"))
        assertEquals("""{"id":"7"}""", answer("scanCardNoAndExpiration", "https://pay.selviren.com/x"))
        assertNull(answer("cardScanningEnabled", "https://evilselviren.com/x"))
    }

    /**
     * Off-page links return true and are handled outside the web view. An https link starts a view
     * intent with that URL.
     */
    @Test fun linksLeavingThePageOpenOutside() {
        val client = shadowOf(webView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://shop.example.com/terms")))
        assertEquals("https://shop.example.com/terms", shadowOf(activity).nextStartedActivity.dataString)
        // From here, starting an intent that no installed activity handles throws, which makes the
        // bank app look missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val app = "intent://pay#Intent;scheme=bankapp;package=com.bank.app;"
        // For a missing app, an https browser_fallback_url is loaded in the web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(app + "S.browser_fallback_url=https%3A%2F%2Fbank.example.com%2Fpay;end")))
        assertEquals("https://bank.example.com/pay", shadowOf(webView).lastLoadedUrl)
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bank.app"))
        // Registers a store app for the market link so that intent resolves and can be started.
        shadowOf(activity.packageManager).addResolveInfoForIntent(market, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "store.app"; name = "Store" }
        })
        // With no fallback, the store's market link for the intent's package opens instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, request(app + "end")))
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
        assertTrue(client.shouldOverrideUrlLoading(webView, request(app + "S.browser_fallback_url=bankapp%3A%2F%2Fpay;end")))
        // The last loaded URL is unchanged, so a fallback with a non-http scheme is not loaded,
        // and the market link is started as before.
        assertEquals("https://bank.example.com/pay", shadowOf(webView).lastLoadedUrl)
        assertEquals(market.data, shadowOf(activity).nextStartedActivity.data)
    }
}
