/*
 * Drives the moving fullscreen as a state machine over the payment view and its web view. Each
 * handle method makes one move through transition, which runs the view changes and advances
 * bridgeState only when they finish without throwing. shouldHandleMessage tells callers whether a
 * message's action is the one expected next. Screenshots cover the web view's absence, and the
 * saved layout params and content height are reapplied when it returns. onMessage restores any
 * active state straight to Gone. setPaymentComponents must supply both views before any move can
 * succeed.
 */
package com.selviren.mobile.sdk.fullscreen

import android.app.Dialog
import android.view.ViewGroup
import android.widget.FrameLayout
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.PaymentComponents
import com.selviren.mobile.sdk.component.controller.fullscreen.BridgeState
import com.selviren.mobile.sdk.constants.BridgeKeys
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.di.logFailure
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.messages.BridgeMessages
import com.selviren.mobile.sdk.events.ErrorKeys
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.util.ComponentDelegate
import kotlin.math.roundToInt

/**
 * The moving fullscreen: moves the payment view's web view into a fullscreen dialog and back,
 * hiding each move behind a screenshot. The states run Gone, ReplacedWebView,
 * PresentingFullscreen, ReplacedOverlay and back to Gone.
 */
internal class BridgeController(parentComponent: SdkComponent?) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * The state can also become null through setBridgeState with an unknown name; isActive is
     * false for null, and a null state expects no action.
     */
    var bridgeState: BridgeState? = OverlayState.Gone
        private set

    /**
     * The sender that owns the fullscreen; while null, every sender is allowed.
     */
    var fullscreenOwner: String? = null

    private var paymentComponents = PaymentComponents()

    /**
     * Covers the web view's place in the payment view while the web view is away.
     */
    private var paymentViewScreenshot: ScreenshotView? = null

    /**
     * Created on entering PresentingFullscreen, then dismissed and cleared on the return to Gone.
     */
    private var dialog: Dialog? = null

    /**
     * The web view's layout in the payment view, kept while it is in the dialog.
     */
    private var webViewParams: ViewGroup.LayoutParams? = null

    /**
     * Height of the page in CSS pixels, as last reported; null until reported.
     */
    private var contentHeight: Float? = null

    /**
     * True when both the payment view and its web view are set.
     */
    val isReady: Boolean
        get() = paymentComponents.paymentView != null && paymentComponents.webView != null

    /**
     * True while a move is under way.
     */
    val isActive: Boolean
        get() = bridgeState != null && bridgeState != OverlayState.Gone

    /**
     * True while the web view is attached to a window.
     */
    val isAttached: Boolean
        get() = paymentComponents.webView?.isAttachedToWindow == true

    /**
     * Whether the fullscreen dialog is showing; null before it was first created.
     */
    val bridgeFlag: Boolean?
        get() = dialog?.isShowing

    /**
     * True while the web view is shown in the fullscreen dialog.
     */
    val isFullscreen: Boolean
        get() = bridgeState == OverlayState.PresentingFullscreen

    fun setPaymentComponents(pc: PaymentComponents) {
        // Only the reference is replaced; views that have already moved stay where they are.
        paymentComponents = pc
    }

    /**
     * Sets the state by its name; an unknown name or null gives no state.
     */
    fun setBridgeState(state: String?) {
        // Names must match exactly: PresentingFullscreen selects that state, while
        // presentingfullscreen or null gives a null state.
        changeState(OverlayState.values().firstOrNull { it.name == state })
    }

    /**
     * True when [sender] owns the fullscreen or nobody does.
     */
    fun checkAllowedSender(sender: String): Boolean = fullscreenOwner == null || fullscreenOwner == sender

    /**
     * True when [message] asks for the transition that follows the current state; any other
     * request is reported.
     */
    fun shouldHandleMessage(message: WebViewMessage): Boolean {
        // Each state expects exactly one action, the one that leads to the next state; in
        // ReplacedWebView only FULLSCREEN_MOVE_WEB_VIEW passes.
        val nextAction = when (bridgeState) {
            OverlayState.Gone -> BridgeMessages.FULLSCREEN_REPLACE_WEB_VIEW
            OverlayState.ReplacedWebView -> BridgeMessages.FULLSCREEN_MOVE_WEB_VIEW
            OverlayState.PresentingFullscreen -> BridgeMessages.FULLSCREEN_REPLACE_OVERLAY
            OverlayState.ReplacedOverlay -> BridgeMessages.FULLSCREEN_RESTORE_WEB_VIEW
            null -> null
        }
        if (message.action == nextAction) return true
        // A rejected action is reported, and the state is left as it is.
        logFailure(
            ErrorKeys.INCORRECT_MOVING_FULLSCREEN_TRANSITION,
            "Incorrect moving fullscreen transition: ${message.action} in state $bridgeState"
        )
        return false
    }

    /**
     * The bridge was notified anew: a move left over from before is undone.
     */
    fun onMessage(message: WebViewMessage?) {
        // The message itself is ignored. Restoring works from any earlier state, because the
        // restore step takes the web view from whatever parent it has and skips a missing dialog
        // or screenshot.
        if (isActive) handleReplacedOverlayState()
    }

    /**
     * Sizes the web view in the payment view to the page's [height] in CSS pixels; while
     * the web view is away the height is applied on its return.
     */
    fun setContentHeight(height: Float) {
        // The value is kept whatever the state, so a height reported mid-move survives; 300 CSS
        // pixels at density 2.5 become 750 pixels.
        contentHeight = height
        if (bridgeState == OverlayState.Gone) applyContentHeight()
    }

    /**
     * Gone to ReplacedWebView: a screenshot covers the web view in the payment view.
     */
    fun handleGoneState(): Boolean {
        val paymentView = paymentComponents.paymentView
        val webView = paymentComponents.webView
        return transition(OverlayState.ReplacedWebView, ErrorKeys.FAILED_TO_ADD_SCREENSHOT_TO_PAYMENT_VIEW, "Failed to add screenshot") {
            // Throwing inside the step lets transition log the failure and keep the current state.
            if (paymentView == null || webView == null) throw IllegalStateException("Missing payment view or web view")
            val screenshot = ScreenshotView(paymentView.context)
            screenshot.showScreenshot(webView)
            // The screenshot takes the web view's current size and, added last, sits above it.
            paymentView.addView(screenshot, FrameLayout.LayoutParams(webView.width, webView.height))
            // Kept so the restore step can take it out of the payment view.
            paymentViewScreenshot = screenshot
        }
    }

    /**
     * ReplacedWebView to PresentingFullscreen: the web view moves into a fullscreen dialog.
     */
    fun handleReplacedWebViewState(): Boolean {
        val paymentView = paymentComponents.paymentView
        val webView = paymentComponents.webView
        return transition(OverlayState.PresentingFullscreen, ErrorKeys.FAILED_TO_SHOW_FULLSCREEN_DIALOG, "Failed to show fullscreen dialog") {
            if (paymentView == null || webView == null) throw IllegalStateException("Missing payment view or web view")
            // Saved so the web view gets its old layout back on restore; without saved params it
            // returns filling the payment view.
            webViewParams = webView.layoutParams
            // A view can have only one parent, so the web view must leave the payment view before
            // joining the dialog's root.
            paymentView.removeView(webView)
            val root = FrameLayout(paymentView.context)
            root.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            val dialog = Dialog(paymentView.context, android.R.style.Theme_Translucent_NoTitleBar).apply {
                // Not cancelable, so the back key cannot close the dialog in the middle of a move.
                setCancelable(false)
                setContentView(root)
            }
            dialog.show()
            this.dialog = dialog
        }
    }

    /**
     * PresentingFullscreen to ReplacedOverlay: a screenshot covers the web view in the dialog.
     */
    fun handlePresentingFullscreenState(): Boolean {
        val webView = paymentComponents.webView
        // The dialog root is found as the web view's parent, which is the FrameLayout added on
        // entering PresentingFullscreen.
        val root = webView?.parent as? FrameLayout
        return transition(OverlayState.ReplacedOverlay, ErrorKeys.FAILED_TO_REPLACE_OVERLAY, "Failed to replace overlay") {
            if (webView == null || root == null) throw IllegalStateException("Missing web view in the dialog")
            val screenshot = ScreenshotView(root.context)
            screenshot.showScreenshot(webView)
            // This screenshot is not kept; it is discarded with the dialog's root.
            root.addView(screenshot, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    /**
     * ReplacedOverlay to Gone: the web view is put back in the payment view, the dialog closed and
     * the screenshots removed.
     *
     * @return null when the payment view is gone, else whether the web view was restored.
     */
    fun handleReplacedOverlayState(): Boolean? {
        // With no payment view, the restore returns null at once, without logging or changing
        // state.
        val paymentView = paymentComponents.paymentView ?: return null
        val webView = paymentComponents.webView
        // On success, the stored content height is applied to the returned web view.
        return transition(OverlayState.Gone, ErrorKeys.FAILED_TO_RESTORE_WEB_VIEW, "Failed to restore web view") {
            if (webView == null) throw IllegalStateException("Missing web view")
            (webView.parent as? ViewGroup)?.removeView(webView)
            // Index 0 places the web view beneath the payment view screenshot until that
            // screenshot is removed below.
            paymentView.addView(
                webView,
                0,
                webViewParams ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            dialog?.dismiss()
            dialog = null
            paymentViewScreenshot?.let(paymentView::removeView)
            paymentViewScreenshot = null
        }.also { if (it) applyContentHeight() }
    }

    private fun applyContentHeight() {
        // Nothing happens until the web view, a reported height and layout params all exist.
        val webView = paymentComponents.webView ?: return
        val height = contentHeight ?: return
        val params = webView.layoutParams ?: return
        // The height is CSS pixels times the display density, rounded: 120.4 at density 2 gives
        // 241 pixels.
        params.height = (height * webView.resources.displayMetrics.density).roundToInt()
        webView.layoutParams = params
    }

    private fun changeState(newState: BridgeState?) {
        // The change is logged with the old and new state names before it takes effect.
        ComponentLogger.logWithSource(
            this,
            AnalyticsEvents.createEventFromEntry(Events.EventType.MOVING_FULLSCREEN)
                .addExtra(BridgeKeys.OLD_STATE to bridgeState?.name)
                .addExtra(BridgeKeys.NEW_STATE to newState?.name)
        )
        bridgeState = newState
    }

    /**
     * Runs one [step] of the move and changes to [newState]; a step that throws is logged under
     * [errorKey] with [failure] and leaves the state as it was.
     */
    private inline fun transition(newState: BridgeState, errorKey: String, failure: String, step: () -> Unit): Boolean =
        try {
            // The state changes only after step returns normally; a throwing step leaves
            // bridgeState unchanged.
            step()
            changeState(newState)
            true
        } catch (e: Throwable) {
            // Throwable is caught, so even errors from the view system become a logged false.
            logFailure(errorKey, "$failure, exception: ${e.message}")
            false
        }
}
