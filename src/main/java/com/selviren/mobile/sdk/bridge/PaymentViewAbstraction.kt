package com.selviren.mobile.sdk.bridge

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.selviren.mobile.sdk.api.payments.KlarnaPaymentView

/**
 * The payment view as the library sees it: the view that hosts the payment web view. An implementer
 * other than [KlarnaPaymentView] is a deprecated integration.
 */
abstract class PaymentViewAbstraction @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The payment method category shown in this view.
     */
    abstract val category: String?

    /**
     * The public payment view callbacks are given.
     */
    abstract val paymentView: KlarnaPaymentView
}
