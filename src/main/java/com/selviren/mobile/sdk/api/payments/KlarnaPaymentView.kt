/*
 * Every public action turns into a WebViewMessage built by PaymentMessages and handed to the
 * PaymentViewController created in the init block. The controller also holds the callbacks, event
 * listeners and availability flag. Every action but initialize goes through sendForCategory, which
 * stops and logs when category is unset. Controller calls are safe calls, so while it is null they
 * do nothing and isAvailable reads false.
 */
package com.selviren.mobile.sdk.api.payments

import android.content.Context
import android.util.AttributeSet
import com.selviren.mobile.sdk.api.KlarnaEventListener
import com.selviren.mobile.sdk.api.KlarnaResourceEndpoint
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.events.ErrorKeys
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.payments2.PaymentMessages
import com.selviren.mobile.sdk.payments2.PaymentViewController

/**
 * The payment view: shows the payment methods of [category] and reports each action's result to
 * the registered [KlarnaPaymentViewCallback]s. Call [initialize], then [load], then [authorize].
 */
class KlarnaPaymentView private constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    resourceEndpoint: KlarnaResourceEndpoint,
    initialCategory: String?,
) : PaymentViewAbstraction(context, attrs, defStyleAttr) {

    /**
     * Builds the view without a category; set [category] before the actions.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.DEFAULT,
    ) : this(context, attrs, defStyleAttr, resourceEndpoint, null)

    /**
     * Builds the view for [category] and registers [callback].
     */
    @JvmOverloads
    constructor(
        context: Context,
        category: String,
        callback: KlarnaPaymentViewCallback,
        resourceEndpoint: KlarnaResourceEndpoint = KlarnaResourceEndpoint.DEFAULT,
    ) : this(context, null, 0, resourceEndpoint, category) {
        // Runs after the primary constructor and its init block, so the controller already exists
        // and the callback is really added.
        registerPaymentViewCallback(callback)
    }

    /**
     * The payment method category; required by every action but [initialize].
     */
    override var category: String? = initialCategory

    /**
     * The view itself is the public payment view, so no wrapper is involved.
     */
    override val paymentView: KlarnaPaymentView
        get() = this

    /**
     * Null only while the controller is being built.
     */
    internal var paymentSDKController: PaymentViewController? = null
        /**
         * Only this class assigns the controller; outside code can read it but not replace it.
         */
        private set

    /**
     * Runs after category is set, since property initializers and init blocks run in declaration
     * order; the controller receives this view and the endpoint.
     */
    init {
        paymentSDKController = PaymentViewController(this, resourceEndpoint)
    }

    /**
     * False once the web side had no payment form to show.
     */
    val isAvailable: Boolean
        get() = paymentSDKController?.availableFlag ?: false

    /**
     * Adds a [callback] for the results of this view's actions.
     */
    fun registerPaymentViewCallback(callback: KlarnaPaymentViewCallback) {
        paymentSDKController?.addCallback(callback)
    }

    /**
     * Removes a [callback] added with [registerPaymentViewCallback].
     */
    fun unregisterPaymentViewCallback(callback: KlarnaPaymentViewCallback) {
        paymentSDKController?.removeCallback(callback)
    }

    /**
     * Adds a [listener] for the events the web side sends to the merchant.
     */
    fun addEventListener(listener: KlarnaEventListener) {
        paymentSDKController?.addEventListener(listener)
    }

    /**
     * Removes a [listener] added with [addEventListener].
     */
    fun removeEventListener(listener: KlarnaEventListener) {
        paymentSDKController?.removeEventListener(listener)
    }

    /**
     * Starts a session with [clientToken]; [returnUrl] opens the app again after another app.
     */
    fun initialize(clientToken: String, returnUrl: String) {
        // Does not read category, so it works before one is set.
        paymentSDKController?.sendMessage(PaymentMessages.createInitializeMessage(clientToken, returnUrl))
    }

    /**
     * Loads the payment methods of [category], with optional [sessionData].
     */
    @JvmOverloads
    fun load(sessionData: String? = null) {
        // The controller goes into this message along with the category, while the review message
        // is built from the category alone.
        sendForCategory { category ->
            PaymentMessages.createLoadMessage(paymentSDKController, category, sessionData)
        }
    }

    /**
     * Loads the review of the payment method chosen for [category].
     */
    fun loadPaymentReview() {
        sendForCategory { category -> PaymentMessages.createLoadPaymentReviewMessage(category) }
    }

    /**
     * Authorizes the payment; [autoFinalize] false leaves finalizing to [finalize].
     */
    @JvmOverloads
    fun authorize(autoFinalize: Boolean = true, sessionData: String? = null) {
        sendForCategory { category ->
            PaymentMessages.createAuthorizeMessage(paymentSDKController, category, sessionData, autoFinalize)
        }
    }

    /**
     * Authorizes again after the order changed.
     */
    @JvmOverloads
    fun reauthorize(sessionData: String? = null) {
        sendForCategory { category ->
            PaymentMessages.createReauthorizeMessage(paymentSDKController, category, sessionData)
        }
    }

    /**
     * Finalizes an authorization whose result asked for it. No overload without arguments is
     * generated for Java, as it would override Object.finalize.
     */
    fun finalize(sessionData: String? = null) {
        // Goes through sendForCategory like the other actions, so without a category no finalize
        // message is sent.
        sendForCategory { category ->
            PaymentMessages.createFinalizeMessage(paymentSDKController, category, sessionData)
        }
    }

    /**
     * Sends the message built for [category]; without a category nothing is sent and the error is
     * logged.
     */
    private fun sendForCategory(createMessage: (category: String) -> WebViewMessage) {
        // Copies the property into a local so the null check smart-casts it; an overridden var
        // cannot be smart-cast directly.
        val category = category
        if (category == null) {
            val errorMessage = "Missing category, set it before calling the payment view's actions."
            logError(errorMessage)
            // Besides logError, records a MISSING_CATEGORY analytics event with the controller as
            // its source.
            ComponentLogger.logWithSource(
                paymentSDKController,
                AnalyticsEvents.createNamedEvent(ErrorKeys.MISSING_CATEGORY, errorMessage)
            )
            // No callback is called on this path; the two logs are the only trace.
            return
        }
        // createMessage receives the checked local copy, which is non-null.
        paymentSDKController?.sendMessage(createMessage(category))
    }
}
