/*
 * Holds weak references to a payment view and a web view, plus a callback list; the getters unwrap
 * the references.
 */
package com.selviren.mobile.sdk.component.controller

import android.webkit.WebView
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentViewCallback
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import java.lang.ref.WeakReference

internal data class PaymentComponents(
    var paymentViewRef: WeakReference<PaymentViewAbstraction>? = null,
    var webViewRef: WeakReference<WebView>? = null,
    var callbacks: List<KlarnaPaymentViewCallback>? = null
) {
    /**
     * Null when no reference is set or its referent has been collected.
     */
    val paymentView: PaymentViewAbstraction?
        get() = paymentViewRef?.get()

    val webView: WebView?
        get() = webViewRef?.get()
}
