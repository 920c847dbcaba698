/*
 * Runs the hybrid SDK end to end under Robolectric. A merchant callback and event listener are
 * wired to a WebSide page, and the page plays the web bridge by sending a fixed list of actions to
 * native. Each step prints native's replies, any new error logs and the fullscreen dialog's state.
 * The run ends by showing that a return URL without "://" is refused and reported.
 */
package com.selviren.mobile

import android.app.Activity
import android.util.Log
import android.webkit.WebView
import com.selviren.mobile.hybrid.WebSide
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDK
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback
import eu.zalvania.lab.ntmwrapp.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/**
 * The README's example: a merchant's hybrid integration on its own web view, under Robolectric.
 * The web side is played through the bridge's JavaScript interface; prints what native answered.
 * `mvn -q test -Dtest=HybridExample`
 */
@RunWith(RobolectricTestRunner::class)
class HybridExample {
    @Test fun run() {
        // The SDK reads the application from this shared field, so it must be set before any SDK
        // object is built.
        KlarnaMobileSDKCommon.application = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = WebSide(activity)
        activity.setContentView(page.webView)

        // The merchant's part: its callback moves its web view, then lets the page go on.
        val callback = object : KlarnaHybridSDKCallback {
            override fun willShowFullscreenContent(webView: WebView, completion: OnCompletion) = step("willShow", completion)
            override fun didShowFullscreenContent(webView: WebView, completion: OnCompletion) = step("didShow", completion)
            override fun willHideFullscreenContent(webView: WebView, completion: OnCompletion) = step("willHide", completion)
            override fun didHideFullscreenContent(webView: WebView, completion: OnCompletion) = step("didHide", completion)
            fun step(name: String, completion: OnCompletion) = println("    merchant callback: $name").also { completion.run() }
        }
        val sdk = KlarnaHybridSDK("merchant-app://return", callback)
        sdk.setupWebView(page.webView)
        sdk.addEventListener { name, body -> println("    merchant event listener: $name $body") }
        sdk.bindWebView(page.webView)
        // Counts the scripts WebSide recorded, showing how many bridge scripts binding injected.
        println("page load: ${page.scripts.size} bridge scripts injected")

        // The web side: the page's bridge adds its receiver, then posts to "Native".
        page.addReceiver("Page")
        // The order matters. getData reads what putData stored, and getApiFeatures runs before and
        // after setExperiments. logMessage runs before and after toggleLogging, so only the second
        // message is printed. noSuchAction shows the reply to an unknown action.
        val asks = listOf(
            "putData" to """{"key":"basket","value":"3 items"}""",
            "getData" to """{"key":"basket"}""",
            "getApiFeatures" to "{}",
            "setExperiments" to """{"experiments":"[{\"reference\":\"in-app-sdk-new-internal-browser\",\"variate\":\"new-internal-browser-enable\"}]"}""",
            "getApiFeatures" to "{}",
            "fullscreenReplaceWebView" to "{}",
            "fullscreenMoveWebView" to "{}",
            "fullscreenReplaceOverlay" to "{}",
            "fullscreenRestoreWebView" to "{}",
            "fullscreenLoadUrl" to """{"url":"https://shop.example/terms"}""",
            "fullscreenShow" to """{"placement":"bottom","initialHeight":"300","background":"transparent"}""",
            "heightChanged" to """{"height":"420"}""",
            "fullscreenHide" to "{}",
            "logMessage" to """{"level":"error","message":"not printed: logging is off"}""",
            "toggleLogging" to """{"type":"debug","shouldLogToConsoleApp":"true"}""",
            "logMessage" to """{"level":"error","message":"printed: logging is on"}""",
            "merchantEvent" to """{"eventName":"basketChanged","eventBody":"{\"items\":3}"}""",
            "noSuchAction" to "{}",
        )
        // Keeps an index into the Robolectric log so each step prints only the lines it added.
        var logsSeen = ShadowLog.getLogs().size
        for ((action, params) in asks) {
            println("page -> Native: $action $params")
            page.send(action, params).forEach { println("    native -> page: $it") }
            // Only Log.ERROR entries are printed, which is why both logMessage calls use level
            // error.
            ShadowLog.getLogs().drop(logsSeen).filter { it.type == Log.ERROR }.forEach { println("    log: ${it.tag}: ${it.msg}") }
            logsSeen = ShadowLog.getLogs().size
            // && binds tighter than ||. Fullscreen actions print the dialog only once one exists,
            // while heightChanged always prints and relies on the dialog from the earlier
            // fullscreenShow.
            if (action.startsWith("fullscreen") && ShadowDialog.getLatestDialog() != null || action == "heightChanged") {
                val dialog = ShadowDialog.getLatestDialog()
                // The fullscreen WebView's last loaded URL and layout height show the effect of
                // fullscreenLoadUrl and heightChanged.
                val fullscreen = WebSide.webViewIn(dialog)
                println("    fullscreen dialog: showing=${dialog.isShowing}, url=${shadowOf(fullscreen).lastLoadedUrl}, height=${fullscreen.layoutParams.height}px")
            }
        }
        println("isUrlAllowed(https://shop.example/checkout): ${sdk.isUrlAllowed("https://shop.example/checkout")}")
        // Refused, the return URL stays unset; the analytics logger writes the event off the main thread.
        KlarnaHybridSDK("merchant-app-return", callback)
        fun refusal() = ShadowLog.getLogs().drop(logsSeen).firstOrNull { "invalidReturnUrl" in it.msg }
        // Polls until the refusal appears, searching only the logs added after the last step.
        waitFor { refusal() != null }
        // Prints the event name, taken from before the first colon, and only the part of its JSON
        // from the error section through the url section.
        val event = refusal()?.let { "logged ${it.msg.substringBefore(':')} " + Regex(""""error":.*"url":\{[^}]*}""").find(it.msg)?.value }
        println("a return URL without \"://\": $event")
    }
}
