/*
 * Routes fullscreen and height messages from the web view to the NativeFunctionsController.
 * canHandleMessage accepts five action names. handleMessage applies heightChanged directly, and
 * sends every other accepted action through three gate checks before choosing an on* method from
 * the controller's current bridgeState. Each on* method runs the base implementation, then the
 * controller's matching state handler, and reports that handler's Boolean through setResult. A
 * failed gate reports false and stops before any state handler runs.
 */
package com.selviren.mobile.sdk.payments2

import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.parameters.parseHeight
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.logging.logDebug
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.core.natives.NativeFunctionsController
import com.selviren.mobile.sdk.core.natives.delegates.FullscreenBaseMessageHandler
import com.selviren.mobile.sdk.fullscreen.OverlayState

internal class FullscreenMessageHandler : FullscreenBaseMessageHandler() {

    /**
     * Any action other than these five returns false.
     */
    override fun canHandleMessage(wvm: WebViewMessage): Boolean = when (wvm.action) {
        "fullscreenReplaceOverlay",
        "fullscreenRestoreWebView",
        "fullscreenReplaceWebView",
        "heightChanged",
        "fullscreenMoveWebView"
        -> {
            true
        }

        else -> {
            false
        }
    }

    override fun onReplacedWebView(
        wvm: WebViewMessage,
        nativeFunctionsController: NativeFunctionsController,
    ) {
        super.onReplacedWebView(wvm, nativeFunctionsController)
        // This result decides whether the dialog-shown event is logged and what is reported. A
        // false result logs nothing and reports false.
        val result = nativeFunctionsController.handleReplacedWebViewState()
        if (result) {
            logWithSource(
                AnalyticsEvents
                    .createEventFromEntry(Events.EventType.MOVING_FULLSCREEN_DIALOG_SHOWN)
                    .addWebViewMessage(wvm)
            )
        }
        setResult(result, wvm, nativeFunctionsController)
    }

    override fun onPresentingFullscreen(wvm: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        super.onPresentingFullscreen(wvm, nativeFunctionsController)
        val result = nativeFunctionsController.handlePresentingFullscreenState()
        setResult(result, wvm, nativeFunctionsController)
    }

    override fun onGone(wvm: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        super.onGone(wvm, nativeFunctionsController)
        val result = nativeFunctionsController.handleGoneState()
        setResult(result, wvm, nativeFunctionsController)
    }

    override fun onReplacedOverlay(wvm: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        super.onReplacedOverlay(wvm, nativeFunctionsController)
        // A null result from handleReplacedOverlayState is reported as false.
        val result = nativeFunctionsController.handleReplacedOverlayState() ?: false
        setResult(result, wvm, nativeFunctionsController)
    }


    override fun handleMessage(wvm: WebViewMessage, nativeFunctionsController: NativeFunctionsController) {
        when (wvm.action) {
            "heightChanged" -> wvm.params.parseHeight()?.let { height ->
                nativeFunctionsController.setContentHeight(height.toFloat())
            }

            else -> {
                // The checks run in this order, and the first one that fails reports false and
                // returns. A missing message queue is therefore reported before the sender is
                // checked, and the sender before the message state.
                if (!nativeFunctionsController.hasMessageQueue) {
                    logError("Missing message queue controller for fullscreen.")
                    setResult(false, wvm, nativeFunctionsController)
                    return
                }

                if (!nativeFunctionsController.checkAllowedSender(wvm)) {
                    logDebug("MovingFullscreenDelegate handleMessage: checkFullscreenMessageSource failed")
                    setResult(false, wvm, nativeFunctionsController)
                    return
                }

                if (!nativeFunctionsController.shouldHandleMessage(wvm)) {
                    logDebug("MovingFullscreenDelegate handleMessage: checkFullscreenMessageState failed")
                    setResult(false, wvm, nativeFunctionsController)
                    return
                }

                // The current bridge state, not the message's action, chooses the handler. A state
                // that matches none of the four branches reports no result.
                when (nativeFunctionsController.bridgeState) {
                    OverlayState.Gone -> {
                        onGone(wvm, nativeFunctionsController)
                    }

                    OverlayState.ReplacedWebView -> {
                        onReplacedWebView(wvm, nativeFunctionsController)
                    }

                    OverlayState.PresentingFullscreen -> {
                        onPresentingFullscreen(wvm, nativeFunctionsController)
                    }

                    OverlayState.ReplacedOverlay -> {
                        onReplacedOverlay(wvm, nativeFunctionsController)
                    }

                    else -> {
                    }
                }
            }
        }
    }
}
