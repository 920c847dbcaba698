package com.selviren.mobile.sdk.analytics.event

import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.payload.BridgeMessagePayload
import com.selviren.mobile.sdk.payload.DevicePayload
import com.selviren.mobile.sdk.payload.ErrorPayload
import com.selviren.mobile.sdk.payload.MerchantPayload
import com.selviren.mobile.sdk.payload.MessageBridgePayload
import com.selviren.mobile.sdk.payload.MessagePayload
import com.selviren.mobile.sdk.payload.MessageQueueControllerPayload
import com.selviren.mobile.sdk.payload.MetadataPayload
import com.selviren.mobile.sdk.payload.PaymentViewPayload
import com.selviren.mobile.sdk.payload.PaymentsErrorPayload
import com.selviren.mobile.sdk.payload.SdkConfigPayload
import com.selviren.mobile.sdk.payload.SdkInfoPayload
import com.selviren.mobile.sdk.payload.WebViewMessagePayload
import com.selviren.mobile.sdk.payload.WebViewPayload
import com.selviren.mobile.sdk.payload.WebViewWrapperPayload
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.util.DeviceInfo

/**
 * Data class which holds all the payload related to an analytic event.
 *
 * @param metadata The metadata payload holding basic information about the event.
 * @param device The device related information.
 * @param merchant The merchant related information.
 * @param sdk Stores the data about the SDK app information.
 * @param sdkConfig Holds the remote configuration for the SDK.
 */
internal data class AnalyticsEventPayloads(
    var metadata: MetadataPayload,
    var device: DevicePayload,
    var merchant: MerchantPayload,
    var sdk: SdkInfoPayload,
    var sdkConfig: SdkConfigPayload,
    var messageBridge: MessageBridgePayload? = null,
    var webView: WebViewPayload? = null,
    var webViewWrapper: WebViewWrapperPayload? = null,
    var message: MessagePayload? = null,
    var webViewMessage: WebViewMessagePayload? = null,
    var bridgeMessage: BridgeMessagePayload? = null,
    var paymentView: PaymentViewPayload? = null,
    var messageQueueControllerPayload: MessageQueueControllerPayload? = null,
    var errorPayload: ErrorPayload? = null,
    var paymentsErrorPayload: PaymentsErrorPayload? = null
) {

    /**
     * Create package analytic event payloads.
     * @param sdkComponent The related sdk component that fires the analytic event.
     */
    internal constructor(sdkComponent: SdkComponent?, name: String, level: Events.Severity) : this(
        metadata = MetadataPayload.create(name, level),
        device = DevicePayload.create(),
        merchant = MerchantPayload.create(),
        sdk = SdkInfoPayload.create(DeviceInfo.sdkInstance),
        sdkConfig = SdkConfigPayload.create(sdkComponent)
    )

    /**
     * Create payloads for [AnalyticsEvent].
     */
    internal constructor(name: String, level: Events.Severity) : this(null, name, level)

    /**
     * Transforms the data payloads to a serialized map.
     * @return A serialized map.
     */
    internal fun toMap(): Map<String, Map<String, String?>> {
        // The five required payloads are always written. Each optional payload is added only when
        // it is non-null, so unset sections are left out of the map instead of being written
        // empty.
        return mutableMapOf<String, Map<String, String?>>().apply {
            put(metadata.key, metadata.toMap())
            put(device.key, device.toMap())
            put(merchant.key, merchant.toMap())
            put(sdk.key, sdk.toMap())
            put(sdkConfig.key, sdkConfig.toMap())
            // Each section is keyed by the payload's own key, not the property name. If two
            // payloads ever shared a key, the later put would replace the earlier one, so the
            // order of these lines decides which survives.
            messageBridge?.let { put(it.key, it.toMap()) }
            webView?.let { put(it.key, it.toMap()) }
            webViewWrapper?.let { put(it.key, it.toMap()) }
            webViewMessage?.let { put(it.key, it.toMap()) }
            bridgeMessage?.let { put(it.key, it.toMap()) }
            paymentView?.let { put(it.key, it.toMap()) }
            // Message is written after paymentView here, not in declaration order. That placement
            // matters only if its key matches another payload's.
            message?.let { put(it.key, it.toMap()) }
            messageQueueControllerPayload?.let { put(it.key, it.toMap()) }
            errorPayload?.let { put(it.key, it.toMap()) }
            paymentsErrorPayload?.let { put(it.key, it.toMap()) }
        }
    }
}
