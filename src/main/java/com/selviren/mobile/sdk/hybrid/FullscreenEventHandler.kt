/*
 * Forwards the four fullscreen lifecycle messages to the merchant callback and finishes handling
 * each message natively once the callback calls run on its OnCompletion. Each handler first
 * resolves the WebView from the message wrapper and checks the callback. If either is null, it
 * logs an error and returns without routing or completing the message. Inside the completion,
 * will-show sets and did-hide clears the controller's web view key, and every path then routes the
 * message and calls complete with true.
 */
package com.selviren.mobile.sdk.hybrid

import android.animation.ObjectAnimator
import android.webkit.WebView
import com.selviren.mobile.sdk.api.OnCompletion
import com.selviren.mobile.sdk.api.hybrid.KlarnaHybridSDKCallback
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.fullscreen.message.FullscreenEventHandlerBase
import com.selviren.mobile.sdk.logging.logError

/**
 * The callback is nullable, and a null callback turns every handler below into a logged no-op.
 */
internal class FullscreenEventHandler(private val merchantEventListener: KlarnaHybridSDKCallback?) :
    FullscreenEventHandlerBase() {

    override fun onDidShowFullscreen(
        message: WebViewMessage,
        nativeFunctionsController: NativeComponent,
    ) {
        val webView = message.wrapper?.webView
        // Both checks run before the callback is touched, so a lost web view means the message is
        // neither routed nor completed.
        if (webView == null) {
            logError("Web view source in this message was lost. This should be reported to the merchant.")
            return
        }
        if (merchantEventListener == null) {
            logError("Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }

        // Routing and completion happen only inside run, so a callback that never invokes it never
        // routes or completes the message.
        merchantEventListener.didShowFullscreenContent(webView, object : OnCompletion {
            override fun run() {
                // Params are compared as strings, so only the exact value "true" enables each
                // flag. A missing value counts as false.
                val shouldScrollToTop = message.params["shouldScrollToTop"] == "true"
                val animated = message.params["animated"] == "true"
                if (shouldScrollToTop) {
                    if (animated) {
                        // Animates scrollY from its current value to 0 over 400 ms; for example,
                        // from scrollY 1200 the page glides to the top.
                        ObjectAnimator.ofInt(
                            webView,
                            "scrollY",
                            webView.scrollY,
                            0
                        ).apply {
                            duration = 400
                        }.start()
                    } else {
                        // Jumps to the top at once and keeps the horizontal offset.
                        webView.scrollTo(webView.scrollX, 0)
                    }
                }
                // The scroll is only started here, so an animated scroll may still be running when
                // the message is routed and completed.
                nativeFunctionsController.routeMessage(message)
                complete(true, message, nativeFunctionsController)
            }
        })
    }

    override fun onWillHideFullscreen(
        message: WebViewMessage,
        nativeFunctionsController: NativeComponent,
    ) {
        val webView = message.wrapper?.webView
        if (webView == null) {
            logError("Web view source in this message was lost. This should be reported to the merchant.")
            return
        }
        if (merchantEventListener == null) {
            logError("Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }

        merchantEventListener.willHideFullscreenContent(webView, object : OnCompletion {
            override fun run() {
                // Will-hide changes neither scroll nor key, so the key stays set until did-hide.
                nativeFunctionsController.routeMessage(message)
                complete(true, message, nativeFunctionsController)
            }
        })
    }

    override fun onWillShowFullscreen(
        message: WebViewMessage,
        nativeFunctionsController: NativeComponent,
    ) {
        val webView = message.wrapper?.webView
        if (webView == null) {
            logError("Web view source in this message was lost. This should be reported to the merchant.")
            return
        }
        if (merchantEventListener == null) {
            logError("Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }

        merchantEventListener.willShowFullscreenContent(webView, object : OnCompletion {
            override fun run() {
                // Sets the sender's key at the start of the show sequence, and it stays set until
                // did-hide clears it.
                nativeFunctionsController.setWebViewKey(message.sender)
                nativeFunctionsController.routeMessage(message)
                complete(true, message, nativeFunctionsController)
            }
        })
    }

    override fun onDidHideFullscreen(
        message: WebViewMessage,
        nativeFunctionsController: NativeComponent,
    ) {
        val webView = message.wrapper?.webView
        if (webView == null) {
            logError("Web view source in this message was lost. This should be reported to the merchant.")
            return
        }
        if (merchantEventListener == null) {
            logError("Merchant's listener was deallocated. This should be reported to the merchant.")
            return
        }

        merchantEventListener.didHideFullscreenContent(webView, object : OnCompletion {
            override fun run() {
                // Clears the key set during will-show once hiding has finished.
                nativeFunctionsController.setWebViewKey(null)
                nativeFunctionsController.routeMessage(message)
                complete(true, message, nativeFunctionsController)
            }
        })
    }
}
