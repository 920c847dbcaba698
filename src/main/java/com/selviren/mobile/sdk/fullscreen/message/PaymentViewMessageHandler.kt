/*
 * Turns action messages from the payments web wrapper into controller state changes, merchant
 * callbacks and analytics events. handleMessage accepts only messages whose sender is
 * "KlarnaPaymentsWrapper". handleAction then parses the "actionType" param into ActionType and
 * applies the "showForm" flag. For a response it marks the matching lifecycle stage FINISHED,
 * notifies each still-reachable callback and logs a PAYMENT_ACTION_RESPONSE event. Error responses
 * build a KlarnaPaymentsSDKError, reset the named stage to IDLE and log an analytics event with
 * the invalid fields.
 */
package com.selviren.mobile.sdk.fullscreen.message

import com.google.gson.JsonSyntaxException
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentsSDKError
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.analytics.model.payload.PaymentPayload
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.parameters.parseShowForm
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.payments2.ActionState as ControllerState
import com.selviren.mobile.sdk.payments2.PaymentViewController
import com.selviren.mobile.sdk.util.ComponentDelegate
import com.selviren.mobile.sdk.util.GsonProvider
import java.lang.ref.WeakReference

internal class PaymentViewMessageHandler(private val controller: PaymentViewController) : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    /**
     * Registered callbacks, held weakly. A collected callback yields null from get() and is
     * skipped by every notification loop.
     */
    private var callbackRefs: MutableList<CallbackReference> = mutableListOf()

    /**
     * Copied from the controller once at construction; handleAction logs and returns if it is
     * null.
     */
    var paymentView: PaymentViewAbstraction? by ComponentDelegate()

    init {
        paymentView = controller.paymentView
    }

    /**
     * String.toBoolean is true only for "true" in any letter case, so any other value such as
     * "false" or "0" marks the controller unavailable. A missing param leaves it unchanged, and
     * nothing here sets it back to true.
     */
    private fun handleShowForm(message: WebViewMessage) {
        try {
            message.params["showForm"]?.also { showFormValue ->
                if (!showFormValue.toBoolean()) {
                    controller.available = false
                }
            }
        } catch ( ex: Throwable) {
            logError("Couldn't read the \"showForm\" parameter from message: $message, exception: ${ex.message}")
        }
    }


    /**
     * Duplicates are found through CallbackReference.equals, so a callback whose hash code matches
     * one already registered is not added again.
     */
    fun addCallback(callback: KlarnaPaymentViewCallback) {
        if (!callbackRefs.contains(CallbackReference(callback))) {
            callbackRefs.add(CallbackReference(callback))
        }
    }

    /**
     * Uses the same hash-code equality, so it removes the first reference whose callback has that
     * hash code.
     */
    fun removeCallback(callback: KlarnaPaymentViewCallback) {
        callbackRefs.remove(CallbackReference(callback))
    }

    private fun handleAction(message: WebViewMessage) {
        // Copied to a local so the null check holds for the rest of the method.
        val paymentView = paymentView
        if (paymentView == null) {
            logError("Payment view is missing")
            return
        }

        val actionString = message.params["actionType"]
        if (actionString == null) {
            logError(message = "Missing action param")
            return
        }

        val action = try {
            // capitalize upper-cases only the first letter, so "loadResponse" becomes
            // LoadResponse. "LOADRESPONSE" or an unknown name makes valueOf throw, which is
            // logged.
            ActionType.valueOf(actionString.capitalize())
        } catch (ilg: IllegalArgumentException) {
            logError("Failed to parse action type: ${ilg.message}")
            return
        }

        // Runs before the switch for every action type, ErrorResponse included.
        handleShowForm(message)

        when (action) {
            // Each success branch follows the same order: mark the stage FINISHED, notify
            // callbacks, then log the analytics event.
            ActionType.InitializeResponse -> {
                controller.updateState(LifecycleStage.Initialize, ControllerState.FINISHED)
                callbackRefs.forEach { callbackRef ->
                    callbackRef.get()?.onInitialized(paymentView.paymentView)
                }
                sendPaymentActionEvent(LifecycleStage.Initialize)
            }

            ActionType.LoadResponse -> {
                controller.updateState(LifecycleStage.Load, ControllerState.FINISHED)
                // Only the load and payment-review branches set this flag.
                controller.fullscreenShown = true
                callbackRefs.forEach { callbackRef ->
                    callbackRef.get()?.onLoaded(paymentView.paymentView)
                }
                sendPaymentActionEvent(LifecycleStage.Load, showForm = message.params.parseShowForm())
            }

            ActionType.LoadPaymentReviewResponse -> {
                controller.updateState(LifecycleStage.LoadPaymentReview, ControllerState.FINISHED)
                val showForm = message.params.parseShowForm()
                controller.fullscreenShown = true
                callbackRefs.forEach { callbackRef ->
                    callbackRef.get()?.onLoadPaymentReview(
                        paymentView.paymentView, showForm
                    )
                }
                sendPaymentActionEvent(
                    LifecycleStage.LoadPaymentReview, showForm = message.params.parseShowForm()
                )
            }

            ActionType.AuthorizeResponse -> {
                controller.updateState(LifecycleStage.Authorize, ControllerState.FINISHED)
                // A missing or non-"true" value counts as false for both approved and
                // finalizeRequired, and authToken stays null when absent.
                val approved = message.params["approved"]?.toBoolean() ?: false
                val authToken = message.params["authToken"]
                val finalizeRequired = message.params["finalizeRequired"]?.toBoolean() ?: false
                callbackRefs.forEach { callbackRef ->
                    callbackRef.get()?.onAuthorized(
                        paymentView.paymentView, approved, authToken, finalizeRequired
                    )
                }
                sendPaymentActionEvent(
                    LifecycleStage.Authorize,
                    authToken = authToken,
                    showForm = message.params.parseShowForm(),
                    approved = approved,
                    finalizeRequired = finalizeRequired
                )
            }

            ActionType.ReauthorizeResponse -> {
                controller.updateState(LifecycleStage.Reauthorize, ControllerState.FINISHED)
                val approved = message.params["approved"]?.toBoolean() ?: false
                val authToken = message.params["authToken"]
                callbackRefs.forEach { callbackRef ->
                    callbackRef.get()?.onReauthorized(paymentView.paymentView, approved, authToken)
                }
                sendPaymentActionEvent(
                    LifecycleStage.Reauthorize,
                    authToken = authToken,
                    showForm = message.params.parseShowForm(),
                    approved = approved
                )
            }

            ActionType.FinalizeResponse -> {
                controller.updateState(LifecycleStage.Finalize, ControllerState.FINISHED)
                val approved = message.params["approved"]?.toBoolean() ?: false
                val authToken = message.params["authToken"]
                callbackRefs.forEach { callbackRef ->
                    callbackRef.get()?.onFinalized(paymentView.paymentView, approved, authToken)
                }
                sendPaymentActionEvent(
                    LifecycleStage.Finalize,
                    authToken = authToken,
                    showForm = message.params.parseShowForm(),
                    approved = approved
                )
            }

            // No stage is marked FINISHED here; handleErrorResponse may reset one to IDLE instead.
            ActionType.ErrorResponse -> {
                handleErrorResponse(message, paymentView.paymentView)
            }
        }
    }

    /**
     * Both actions are accepted, and handleMessage treats them identically without checking the
     * action again.
     */
    override fun canHandleMessage(message: WebViewMessage): Boolean {
        return when (message.action) {
            "actionToComponent" -> true
            "actionToNative" -> true
            else -> false
        }
    }

    override fun handleMessage(
        message: WebViewMessage, nativeFunctionsController: NativeComponent
    ) {
        // Messages from any other sender are dropped silently, even after canHandleMessage
        // accepted them.
        if (message.sender != "KlarnaPaymentsWrapper") return
        handleAction(message = message)
    }

    private fun handleErrorResponse(message: WebViewMessage, view: KlarnaPaymentView) {


        // Only errors flagged "isPublic" as "true" reach callbacks and analytics; all others are
        // only logged.
        if (message.params["isPublic"]?.toBoolean() == true) {
            val receivedError = message.params["error"] ?: "unknown"
            val receivedMessage = message.params["message"] ?: ""
            val receivedIsFatal = message.params["isFatal"]?.toBoolean() ?: false
            val receivedAction = message.params["action"]
            // A missing or unrecognised action name gives a null stage, so no controller state is
            // reset.
            val stage = receivedAction?.let {
                try {
                    LifecycleStage.fromName(it)
                } catch (ignored: Throwable) {
                    null
                }
            }
            stage?.also {
                controller.updateState(stage, ControllerState.IDLE)
            }
            // Logs an error when the field is absent, even for errors that carry no invalid
            // fields.
            val invalidFields = parseInvalidFields(message.params)
            logError("Received public error from wrapper, message: $message")
            val error = KlarnaPaymentsSDKError(
                receivedError,
                receivedMessage,
                receivedIsFatal,
                receivedAction,
                invalidFields
            )

            callbackRefs.forEach { callbackRef ->
                callbackRef.get()?.onErrorOccurred(view, error)
            }
            // The event records the stage, the invalid fields and the fatal flag, plus the payment
            // view's web view when one is reachable.
            val builder =
                AnalyticsEvents.createNamedEvent(error.name, error.message).addInvalidFields(
                    stage, error.invalidFields, error.isFatal, true
                ).addWebView(paymentView?.paymentView?.paymentSDKController?.webView)
            ComponentLogger.logWithSource(this,builder)

        } else {
            logError("Received non-public error from wrapper, message: $message")
        }
    }

    /**
     * Arguments left unset stay null and are passed to PaymentPayload.create as null.
     */
    private fun sendPaymentActionEvent(
        stage: LifecycleStage,
        authToken: String? = null,
        showForm: Boolean? = null,
        approved: Boolean? = null,
        finalizeRequired: Boolean? = null
    ) {
        val paymentPayload = PaymentPayload.create(
            stage,
            authToken = authToken,
            showForm = showForm,
            approved = approved,
            finalizeRequired = finalizeRequired,
        )
        ComponentLogger.logWithSource(this,AnalyticsEvents.createEventFromEntry(Events.EventType.PAYMENT_ACTION_RESPONSE).addPayload(
            paymentPayload
        ))
    }

    /**
     * Expects a JSON array of strings: "[\"email\",\"phone\"]" gives a list of two. Absent or
     * malformed input gives null after logging.
     */
    private fun parseInvalidFields(params: Map<String, String>): List<String>? {
        val payload = params["invalidFields"]
        if (payload == null) {
            logError(message = "InvalidFields missing in payload")
            return null
        }
        return try {
            val array: Array<String> = GsonProvider.gson.fromJson(payload, Array<String>::class.java)
            array.toList()
        } catch (jss: JsonSyntaxException) {
            logError(message = "Failed to convert invalidFields in payload to array of strings")
            null
        } catch (t: Throwable) {
            logError(message = t.message ?: "Unknown error")
            null
        }
    }

    /**
     * References are equal when their callbacks have the same hash code.
     */
    private inner class CallbackReference(callback: KlarnaPaymentViewCallback) : WeakReference<KlarnaPaymentViewCallback>(callback) {
        /**
         * Any WeakReference can match, not only a CallbackReference. Two cleared references both
         * compare as 0 and so are equal.
         */
        override fun equals(other: Any?): Boolean {
            return if (other is WeakReference<*>) {
                (this.get()?.hashCode() ?: 0) == (other.get()?.hashCode() ?: 0)
            } else {
                false
            }
        }

        /**
         * Every instance shares one hash code, so hash-based lookups always fall back to equals,
         * whose result depends on the referents.
         */
        override fun hashCode(): Int {
            return CallbackReference::class.java.hashCode()
        }
    }

    /**
     * Constant names are the capitalized forms of the "actionType" values that handleAction
     * accepts.
     */
    internal enum class ActionType {
        InitializeResponse, LoadResponse, LoadPaymentReviewResponse, AuthorizeResponse, ReauthorizeResponse, FinalizeResponse, ErrorResponse
    }
}
