/*
 * Plays the page side of a web view under Robolectric. post calls the SDK's registered
 * NativeBridge interface the way the page's script would and then drains the main looper, while
 * every script native evaluates is recorded. send and answers turn those scripts back into
 * readable "action -> receiver params" lines. The companion helpers parse a postMessage script and
 * find the web view inside a view tree or dialog.
 */
package com.selviren.mobile.hybrid

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.core.view.allViews
import com.google.gson.JsonParser
import org.robolectric.Shadows.shadowOf

/**
 * Plays the web side of a merchant's web view under Robolectric, where no page script runs: the
 * page's posts go through the bridge's JavaScript-interface method, and what native hands back
 * through evaluateJavascript is kept in [scripts], and each script is also handed to [onScript] as
 * it comes (before the web view runs it).
 */
class WebSide(context: Context, private val onScript: (String) -> Unit = {}) {

    /** Every script native evaluated in the page, in order. */
    val scripts = mutableListOf<String>()

    /** The merchant's own web view. */
    val webView: WebView = object : WebView(context) {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            // Recorded before the call to super, so the order in scripts matches the order of
            // evaluation.
            scripts += script
            onScript(script)
            super.evaluateJavascript(script, resultCallback)
        }
    }

    /** Posts [json] as the page's bridge script would, through `window.NativeBridge.postMessage`. */
    fun post(json: String) {
        val bridge = shadowOf(webView).getJavascriptInterface("NativeBridge")
        // Called by name through reflection, since only the registered object is at hand.
        bridge.javaClass.getMethod("postMessage", String::class.java).invoke(bridge, json)
        // Runs whatever the bridge posted to the main thread, so answers are already in scripts
        // when post returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The page adds its receiver [name], as its bridge script does. */
    fun addReceiver(name: String) = post("""{"type":"ReceiverAdded","receiverName":"$name"}""")

    /** Posts a message from [sender] to [receiver], as the page's bridge does, and returns the answers the page got meanwhile. */
    fun send(action: String, params: String = "{}", sender: String = "Page", receiver: String = "Native"): List<String> {
        // The index is taken before posting, so only this send's scripts are read; messageId is
        // built from the action, as in getData-1.
        val before = scripts.size
        post("""{"type":"MessagePosted","message":{"action":"$action","sender":"$sender","receiver":"$receiver","messageId":"$action-1","params":$params}}""")
        return answers(before)
    }

    /** The messages handed to the page by the scripts from index [from] on, as "action -> receiver {params}". */
    fun answers(from: Int = 0): List<String> = scripts.drop(from).mapNotNull(::answer)

    /** The message a `window.postMessage(json, '*')` script hands the page, as "action -> receiver {params}". */
    private fun answer(script: String): String? {
        // For example,
        // window.postMessage({"action":"getDataResponse","receiver":"Page","params":{"key":"k"}},
        // '*'); becomes getDataResponse -> Page {"key":"k"}, with params printed as compact JSON.
        val json = JsonParser.parseString(messageIn(script) ?: return null).asJsonObject
        return "${json["action"].asString} -> ${json["receiver"].asString} ${json["params"]}"
    }

    // webViewIn uses single(), so it throws unless exactly one WebView is in the tree.
    companion object {
        /** The message JSON a `window.postMessage(json, '*')` [script] hands the page, or null for any other script. */
        fun messageIn(script: String): String? =
            if (script.startsWith("window.postMessage(")) script.removePrefix("window.postMessage(").removeSuffix(", '*');") else null

        /** The one web view in [view]'s tree. */
        fun webViewIn(view: View): WebView = view.allViews.filterIsInstance<WebView>().single()

        /** The web view shown in [dialog]. */
        fun webViewIn(dialog: Dialog): WebView = webViewIn(dialog.window!!.decorView)
    }
}
