/*
 * Supplies both bridge answers for BaseBridgeWebViewClient without any scanning: a card scan
 * request gets a response with only the id and null card fields, and the enabled query always
 * answers false.
 */
package com.selviren.mobile.sdk.core.webview.intercept

import android.content.Context
import android.webkit.WebResourceResponse
import com.selviren.mobile.sdk.component.SdkComponent

internal open class CardScanWebViewClient(
    parentComponent: SdkComponent?,
    private val context: Context
) :
    BaseBridgeWebViewClient(parentComponent) {

    override fun getCardScanResponse(id: String?): WebResourceResponse? {
        return createCardScanResponse(id, null)
    }

    override fun getCardScanningEnabledResponse(id: String?): WebResourceResponse? {
        // Card scanning is always reported as not enabled
        return createCardScanEnabledResponse(id, false)
    }
}
