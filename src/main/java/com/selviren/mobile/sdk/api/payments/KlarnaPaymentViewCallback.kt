package com.selviren.mobile.sdk.api.payments

/**
 * Receives the results of the payment view's actions.
 */
interface KlarnaPaymentViewCallback {

    /**
     * [KlarnaPaymentView.initialize] finished.
     */
    fun onInitialized(view: KlarnaPaymentView)

    /**
     * [KlarnaPaymentView.load] finished.
     */
    fun onLoaded(view: KlarnaPaymentView)

    /**
     * [KlarnaPaymentView.loadPaymentReview] finished; [showForm] false means there is nothing to show.
     */
    fun onLoadPaymentReview(view: KlarnaPaymentView, showForm: Boolean)

    /**
     * [KlarnaPaymentView.authorize] finished; [finalizeRequired] asks for [KlarnaPaymentView.finalize].
     */
    fun onAuthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?, finalizeRequired: Boolean)

    /**
     * [KlarnaPaymentView.reauthorize] finished.
     */
    fun onReauthorized(view: KlarnaPaymentView, approved: Boolean, authToken: String?)

    /**
     * [KlarnaPaymentView.finalize] finished.
     */
    fun onFinalized(view: KlarnaPaymentView, approved: Boolean, authToken: String?)

    /**
     * The web side reported a public [error].
     */
    fun onErrorOccurred(view: KlarnaPaymentView, error: KlarnaPaymentsSDKError)
}
