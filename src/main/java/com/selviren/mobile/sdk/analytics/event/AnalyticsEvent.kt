/*
 * Builds analytics events in a deferred way: factory functions return a Builder carrying a name
 * and severity, each add call only queues a suspend action, and build() creates the event and runs
 * the queued actions on it in order. toBuilder() starts a new Builder from an existing event so
 * that more data can be added. toMap() flattens the finished event into a map of sub-maps: first
 * the fixed payloads, then the extra payloads under their own keys, then the extra parameters.
 */
package com.selviren.mobile.sdk.analytics.event

import android.webkit.WebView
import com.selviren.mobile.sdk.bridge.PaymentViewAbstraction
import com.selviren.mobile.sdk.common.SdkType
import com.selviren.mobile.sdk.payload.BridgeMessagePayload
import com.selviren.mobile.sdk.payload.ErrorPayload
import com.selviren.mobile.sdk.payload.MessageBridgePayload
import com.selviren.mobile.sdk.payload.MessagePayload
import com.selviren.mobile.sdk.payload.MessageQueueControllerPayload
import com.selviren.mobile.sdk.payload.Payload
import com.selviren.mobile.sdk.payload.PaymentViewPayload
import com.selviren.mobile.sdk.payload.PaymentsErrorPayload
import com.selviren.mobile.sdk.payload.SdkInfoPayload
import com.selviren.mobile.sdk.payload.WebViewMessagePayload
import com.selviren.mobile.sdk.payload.WebViewPayload
import com.selviren.mobile.sdk.payload.WebViewWrapperPayload
import com.selviren.mobile.sdk.events.Events
import com.selviren.mobile.sdk.events.Events.Severity
import com.selviren.mobile.sdk.component.CoroutineDispatchers
import com.selviren.mobile.sdk.constants.LifecycleStage
import com.selviren.mobile.sdk.message.Message
import com.selviren.mobile.sdk.core.communication.Communication
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.webview.WebViewBridgeMessage
import com.selviren.mobile.sdk.core.webview.WebViewWrapper
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The two private collections are filled only by Builder actions and are read back only through
 * toMap().
 */
internal data class AnalyticsEvent(
    val name: String,
    val level: Severity,
    val payloads: AnalyticsEventPayloads,
    private val extraPayloads: MutableList<Payload>,
    private val extraParams: MutableMap<String, String>,
) {
    companion object Factory {
        fun debug(name: String) = Builder(name, Severity.Debug)

        fun info(name: String) = Builder(name, Severity.Info)

        fun error(name: String) = Builder(name, Severity.Error)

        /**
         * Uses the fixed INTERNAL_ERROR event name and Error severity, so the level check in
         * addErrorDetails always passes and the error payload is always set.
         */
        fun internalError(name: String?, message: String?) =
            Builder(Events.EventType.INTERNAL_ERROR.eventName, Severity.Error)
                .addErrorDetails(name, message)
    }

    class Builder {

        /**
         * Actions run in the order they were added, so when two actions write the same payload
         * field, the one added later wins.
         */
        private val actions = ArrayList<suspend (AnalyticsEvent) -> Unit>()

        val name: String
        val level: Severity
        private val initializer: suspend () -> AnalyticsEvent

        constructor(name: String, level: Severity) {
            this.name = name
            this.level = level
            // The lambda runs on each build() call, so every build starts from a new payload
            // holder and new empty extra collections.
            this.initializer = {
                AnalyticsEvent(
                    name,
                    level,
                    AnalyticsEventPayloads(name, level),
                    mutableListOf(),
                    mutableMapOf()
                )
            }
        }

        constructor(event: AnalyticsEvent) {
            this.name = event.name
            this.level = event.level
            // copy() is a shallow data-class copy, so the built event shares its payload holder,
            // extra list and extra map with the source event.
            this.initializer = { event.copy() }
        }

        private fun addAction(action: suspend AnalyticsEvent.() -> Unit) {
            actions.add(action)
        }

        // Creates the event, then applies the queued actions to it in order
        suspend fun build(): AnalyticsEvent {
            // The level check in addErrorDetails reads the event's level here, and in both
            // constructors that level matches the Builder's own level.
            val event = initializer()
            actions.forEach { action ->
                action(event)
            }
            return event
        }

        fun addErrorDetails(errorName: String?, errorMessage: String?): Builder {
            // Capture error payload only when the event is at the error level
            addAction {
                // A Builder from debug() or info() leaves errorPayload unset, because the event's
                // level is Debug or Info.
                if (this.level == Severity.Error)
                    this.payloads.errorPayload = ErrorPayload.create(errorName, errorMessage)
            }
            return this
        }

        fun addSdk(sdkType: SdkType?): Builder {
            addAction { this.payloads.sdk = SdkInfoPayload.create(sdkType) }
            return this
        }

        fun addWebView(webView: WebView?): Builder {
            addAction {
                // coroutineScope suspends until the launched child has finished, so build() does
                // not return before the WebView payload is set on the Main dispatcher.
                coroutineScope {
                    launch(CoroutineDispatchers.Main) {
                        this@addAction.payloads.webView = WebViewPayload.create(webView)
                    }
                }
            }
            return this
        }

        fun addWebViewInfo(webViewWrapper: WebViewWrapper?): Builder {
            addAction {
                this.payloads.messageBridge = MessageBridgePayload.create(webViewWrapper)
                this.payloads.webViewWrapper = WebViewWrapperPayload.create(webViewWrapper)
            }
            // When the wrapper has a WebView, a second action is queued through addWebView after
            // this one; otherwise only the wrapper action is queued.
            return webViewWrapper?.webView?.let { this.addWebView(it) } ?: this
        }

        fun addMessage(message: Message?): Builder {
            addAction { this.payloads.message = MessagePayload.create(message) }
            return this
        }

        fun addCommunication(data: Communication?): Builder {
            addAction {
                this.payloads.messageQueueControllerPayload = MessageQueueControllerPayload.create(data)
            }
            return this
        }

        fun addWebViewMessage(webViewMessage: WebViewMessage?): Builder {
            addAction { this.payloads.webViewMessage = WebViewMessagePayload.create(webViewMessage) }
            return this
        }

        fun addBridgeMessage(webViewBridgeMessage: WebViewBridgeMessage?): Builder {
            addAction {
                // addWebViewInfo also writes messageBridge, so if both are used, the call made
                // later decides its value.
                this.payloads.messageBridge = MessageBridgePayload.create(webViewBridgeMessage)
                this.payloads.bridgeMessage = BridgeMessagePayload.create(webViewBridgeMessage)
            }
            // When the bridge message carries a message, a WebView message action is also queued
            // through addWebViewMessage.
            return webViewBridgeMessage?.message?.let { this.addWebViewMessage(it) } ?: this
        }

        fun addPaymentView(paymentViewWrapper: PaymentViewAbstraction?): Builder {
            addAction {
                this.payloads.paymentView = PaymentViewPayload.create(paymentViewWrapper)
            }
            // The WebView action is queued only when every link in this chain is non-null.
            return paymentViewWrapper?.paymentView?.paymentSDKController?.webView?.let {
                this.addWebView(it)
            } ?: this
        }

        fun addPaymentPayload(paymentsErrorPayload: PaymentsErrorPayload?): Builder {
            addAction { this.payloads.paymentsErrorPayload = paymentsErrorPayload }
            return this
        }

        fun addInvalidFields(
            lifecycleStage: LifecycleStage?,
            fields: List<String>?,
            validParametersForV1: Boolean?,
            validParametersForV2: Boolean?
        ): Builder {
            // Unlike the other add functions, this payload is created right away at call time, and
            // only the assignment is deferred to build().
            val paymentsErrorPayload = PaymentsErrorPayload.create(
                lifecycleStage,
                fields,
                validParametersForV1,
                validParametersForV2
            )
            return this.addPaymentPayload(paymentsErrorPayload)
        }

        fun addInvalidFields(
            lifecycleStage: LifecycleStage?,
            invalidFields: Array<String>,
            validParametersForV1: Boolean? = null,
            validParametersForV2: Boolean? = null
        ): Builder {
            // Converts the array to a list and passes the two validity flags on, which default to
            // null here.
            return addInvalidFields(
                lifecycleStage = lifecycleStage,
                fields = invalidFields.toList(),
                validParametersForV1 = validParametersForV1,
                validParametersForV2 = validParametersForV2
            )
        }

        fun addExtra(extra: Pair<String, String?>): Builder {
            addAction {
                // A null value adds nothing, and a second extra with the same key replaces the
                // earlier value.
                extra.second?.let { valueSecond ->
                    this.extraParams[extra.first] = valueSecond
                }
            }
            return this
        }

        fun addExtras(extras: Map<String, String>): Builder {
            // putAll replaces any values already stored under the same keys.
            addAction { this.extraParams.putAll(extras) }
            return this
        }

        fun addPayload(payload: Payload): Builder {
            addAction {
                // check if is present the same payload class instance
                val noSameClassInstances = this.extraPayloads.none { it.javaClass == payload.javaClass }
                if (noSameClassInstances) {
                    this.extraPayloads.add(payload)
                }
            }
            return this
        }

        fun addPayloads(payloads: List<Payload>): Builder {
            // Each item queues its own action, so the duplicate check runs against payloads
            // already added, including earlier items in this list.
            payloads.forEach { addPayload(it) }
            return this
        }

        /** Adds each entry as an extra; null values are skipped, as in [addExtra]. */
        fun withParams(params: Map<String, String?>): Builder {
            // Each entry queues one addExtra action, so later entries with the same key overwrite
            // earlier ones.
            params.forEach { addExtra(it.toPair()) }
            return this
        }
    }

    fun toBuilder() = Builder(this)

    /**
     * Converts event data to a map containing sub-maps. Added payloads override existing ones.
     *
     * @return A map representing the event data.
     */
    fun toMap(): Map<String, Map<String, String?>> = mutableMapOf<String, Map<String, String?>>().apply {
        // An extra payload whose key matches a fixed payload key replaces that entry, because put
        // runs after putAll.
        putAll(payloads.toMap())
        extraPayloads.forEach { payload ->
            put(payload.key, payload.toMap())
        }
        // The key is added only when there are parameters, and the value is a separate copy of the
        // map.
        if (extraParams.isNotEmpty()) {
            put("extraParams", extraParams.toMutableMap())
        }
    }
}
