package com.selviren.mobile.sdk.payments2

import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.component.ComponentLogger
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.base.util.encoding.SessionDataCodec
import com.selviren.mobile.sdk.core.communication.WebViewMessage

internal class PaymentMessages {

    /**
     * A factory for creating [WebViewMessage]s to send to the Klarna Payments web SDK.
     * Additionally parses and decodes the session data if needed.
     */
    companion object PaymentMessageFactory {

        /**
         * Creates a new [WebViewMessage] for the load action.
         *
         * @param component The component to be used for logging.
         * @param paymentItemCategories - The categories in the payment view.
         * @param sessionData - The client's session data.
         * @return The [WebViewMessage] to be used to call load().
         */
        fun createLoadMessage(
            component: SdkComponent?,
            paymentItemCategories: String,
            sessionData: String?
        ): WebViewMessage {
            // A session data string that fails to decode is logged and becomes null here. The
            // message is still built.
            val decodedSessionData = parseSessionData(component, sessionData)
            // Both the decoded and the raw session data are sent. dataMap holds only Strings, so a
            // null sessionData or a failed decode is sent as the four-letter text "null", not as
            // JSON null.
            return buildMessage(
                mapOf(
                    "actionType" to "load",
                    "paymentMethodCategories" to paymentItemCategories,
                    "sessionData" to (decodedSessionData ?: "null"),
                    "sessionDataString" to (sessionData ?: "null")
                )
            )
        }

        /**
         * Creates a new [WebViewMessage] for the reauthorize action.
         *
         * @param component The component to be used for logging.
         * @param paymentItemCategories - The categories in the payment view.
         * @param sessionData - The client's session data.
         * @return The [WebViewMessage] to be used to call reauthorize().
         */
        fun createReauthorizeMessage(
            component: SdkComponent?,
            paymentItemCategories: String,
            sessionData: String?
        ): WebViewMessage {
            // Decoding follows the same rules as load: a failure yields null and never throws.
            val decodedSessionData = parseSessionData(component, sessionData)
            return buildMessage(
                mapOf(
                    "actionType" to "reauthorize",
                    "paymentMethodCategories" to paymentItemCategories,
                    "sessionData" to (decodedSessionData ?: "null"),
                    "sessionDataString" to (sessionData ?: "null")
                )
            )
        }

        /**
         * Creates a new [WebViewMessage] to be used for initialize.
         *
         * @param clientToken - The client token.
         * @param returnUrl - The return URL.
         * @return The [WebViewMessage] to be used to call initialize().
         */
        fun createInitializeMessage(
            clientToken: String,
            returnUrl: String
        ): WebViewMessage {
            // Initialize carries no session data, so no decoding or failure logging happens here.
            return buildMessage(
                mapOf(
                    "actionType" to "initialize",
                    "clientToken" to clientToken,
                    "returnUrl" to returnUrl
                )
            )
        }

        /**
         * Creates a new [WebViewMessage] for the loadPaymentReview action.
         *
         * @param paymentItemCategories - The categories in the payment view.
         * @return The [WebViewMessage] to be used to call loadPaymentReview().
         */
        fun createLoadPaymentReviewMessage(
            paymentItemCategories: String
        ): WebViewMessage {
            // Only the categories are sent; no session data keys are included.
            return buildMessage(
                mapOf(
                    "actionType" to "loadPaymentReview",
                    "paymentMethodCategories" to paymentItemCategories
                )
            )
        }

        /**
         * Creates a new [WebViewMessage] for the authorize action.
         *
         * @param component The component to be used for logging.
         * @param paymentItemCategories - The categories in the payment view.
         * @param sessionData - The client's session data.
         * @param autoFinalize - Finalize the authorization response immediately.
         * @return The [WebViewMessage] to be used to call authorize().
         */
        fun createAuthorizeMessage(
            component: SdkComponent?,
            paymentItemCategories: String,
            sessionData: String?,
            autoFinalize: Boolean
        ): WebViewMessage {
            val decodedSessionData = parseSessionData(component, sessionData)
            // autoFinalize is sent as the text "true" or "false", because the map allows only
            // String values.
            return buildMessage(
                mapOf(
                    "actionType" to "authorize",
                    "paymentMethodCategories" to paymentItemCategories,
                    "sessionData" to (decodedSessionData ?: "null"),
                    "sessionDataString" to (sessionData ?: "null"),
                    "autoFinalize" to autoFinalize.toString()
                )
            )
        }

        /**
         * Creates a new [WebViewMessage] for the finalize action.
         *
         * @param component The component to be used for logging.
         * @param paymentItemCategories - The categories in the payment view.
         * @param sessionData - The client's session data.
         * @return The [WebViewMessage] to be used to call finalize().
         */
        fun createFinalizeMessage(
            component: SdkComponent?,
            paymentItemCategories: String,
            sessionData: String?
        ): WebViewMessage {
            // Decoding follows the same rules as load: a failure yields null and never throws.
            val decodedSessionData = parseSessionData(component, sessionData)
            return buildMessage(
                mapOf(
                    "actionType" to "finalize",
                    "paymentMethodCategories" to paymentItemCategories,
                    "sessionData" to (decodedSessionData ?: "null"),
                    "sessionDataString" to (sessionData ?: "null")
                )
            )
        }

        /**
         * Every payment message shares this action and target. Only the "actionType" entry in
         * dataMap tells the actions apart. Each call gets a fresh unique identifier, so two
         * identical maps still produce distinct messages.
         */
        private fun buildMessage(dataMap: Map<String, String>) = WebViewMessage(
            action = "actionToComponent",
            sender = "Native",
            receiver = "KlarnaPaymentsWrapper",
            messageId = WebViewMessage.newUniqueIdentifier(),
            params = dataMap
        )

        /**
         * Attempts to parse the session data.
         *
         * @param component The component to be used for logging.
         * @param data The string to parse
         * @return The decoded string if successful, else null
         */
        private fun parseSessionData(component: SdkComponent?, data: String?) = data?.let {
            // Throwable is caught, not just Exception, so any decoding failure falls back to null
            // instead of stopping message creation.
            try {
                SessionDataCodec.decodeSessionData(it)
            } catch (e: Throwable) {
                e.printStackTrace()
                // component may be null; it is passed through to the logger as given.
                ComponentLogger.logWithSource(
                    component,
                    AnalyticsEvents.createNamedEvent(
                        "failedToParseSessionData",
                        "Failed to parse session data ${e.message}"
                    )
                )
                // Returning null makes callers send "null" for sessionData, while
                // sessionDataString still carries the raw input.
                null
            }
        }
    }
}
