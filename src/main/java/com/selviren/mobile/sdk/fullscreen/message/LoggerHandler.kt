/*
 * Lets the page control this library's console logging over the bridge. TOGGLE_LOGGING sets
 * KlarnaLogger's logging level, and LOG_MESSAGE writes the page's text through logError or
 * logDebug. handleMessage sends each action to one private method, and neither method replies to
 * the page. The only state changed is the logging level, set by a call on KlarnaLogger itself
 * rather than on anything this handler holds.
 */
package com.selviren.mobile.sdk.fullscreen.message

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.controller.MessageHandler
import com.selviren.mobile.sdk.component.controller.NativeComponent
import com.selviren.mobile.sdk.core.communication.WebViewMessage
import com.selviren.mobile.sdk.core.communication.messages.BridgeMessages
import com.selviren.mobile.sdk.core.communication.parameters.getLevel
import com.selviren.mobile.sdk.core.communication.parameters.getMessage
import com.selviren.mobile.sdk.core.communication.parameters.parseLoggingType
import com.selviren.mobile.sdk.core.communication.parameters.parseShouldLogToConsoleApp
import com.selviren.mobile.sdk.logging.KlarnaLogger
import com.selviren.mobile.sdk.logging.logDebug
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.shared.model.logging.LoggingConfig.LoggingMode
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Lets the page switch the library's logging and write to its log.
 */
internal class LoggerHandler : MessageHandler, SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate()

    override fun canHandleMessage(message: WebViewMessage): Boolean {
        return when (message.action) {
            BridgeMessages.TOGGLE_LOGGING -> true
            BridgeMessages.LOG_MESSAGE -> true
            else -> false
        }
    }

    override fun handleMessage(message: WebViewMessage, nativeFunctionsController: NativeComponent) {
        when (message.action) {
            BridgeMessages.TOGGLE_LOGGING -> toggleLogging(message)
            BridgeMessages.LOG_MESSAGE -> logMessage(message)
        }
    }

    /**
     * Console logging is on at the level of the message's type while shouldLogToConsoleApp is
     * true, and off otherwise. A message without a type changes nothing.
     */
    private fun toggleLogging(message: WebViewMessage) {
        val type = message.params.parseLoggingType()
        // The type is checked before the flag, so a missing type leaves the current level
        // unchanged even when the flag would turn logging off.
        if (type == null) {
            logError("Missing type field in message.")
            return
        }
        // Only an explicit true turns logging on; false or a null result gives Off.
        val level = if (message.params.parseShouldLogToConsoleApp() == true) {
            // The when has no else branch yet is used as a value, so the compiler proves debug
            // covers every LoggingMode; for example, type debug with the flag true sets Verbose,
            // while the flag false sets Off.
            when (type) {
                LoggingMode.debug -> KlarnaLogger.LogLevel.Verbose
            }
        } else {
            KlarnaLogger.LogLevel.Off
        }
        KlarnaLogger.setLoggingLevel(level)
    }

    /**
     * Writes the page's message to the log: as an error for the level "error" (any case), else as
     * a debug message.
     */
    private fun logMessage(message: WebViewMessage) {
        val text = message.params.getMessage()
        // A missing text is logged as an error and nothing else is written; the level is not read.
        if (text == null) {
            logError("Missing message field in message.")
            return
        }
        // Example: the level "ERROR" matches the enum name "Error" when case is ignored and goes
        // to logError, while "warning" goes to logDebug; if getLevel gives null, Kotlin's nullable
        // equals returns false.
        if (message.params.getLevel().equals(KlarnaLogger.LogLevel.Error.name, ignoreCase = true)) {
            logError(text)
        } else {
            // logDebug discards its formatted text, so page messages below error level produce no
            // output.
            logDebug(text)
        }
    }
}
