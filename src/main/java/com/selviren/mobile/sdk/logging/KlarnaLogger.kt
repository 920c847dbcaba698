package com.selviren.mobile.sdk.logging

import android.util.Log
import com.selviren.mobile.sdk.analytics.component.AnalyticsComponent
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.core.io.configuration.model.config.toKlarnaAccessLevel
import com.selviren.mobile.sdk.core.io.configuration.model.config.toKlarnaLoggingLevel

/**
 * This logger is used internally to print error logs.
 */
internal class KlarnaLogger {

    /**
     * Both levels live in companion state. One setting applies to every caller in the process
     * until it is changed again.
     */
    internal companion object {

        /**
         * The current [LogLevel].
         * The default value is [LogLevel.Off].
         */
        private var loggingLevel: LogLevel = LogLevel.Off

        /**
         * The current [AccessLevel].
         * The default value is [AccessLevel.Private].
         */
        private var accessLevel: AccessLevel = AccessLevel.Private

        /**
         * Sets the current logging level.
         */
        internal fun setLoggingLevel(loggingLevel: LogLevel) {
            this.loggingLevel = loggingLevel
        }

        /**
         * Sets the current access level.
         */
        internal fun setAccessLevel(accessLevel: AccessLevel) {
            this.accessLevel = accessLevel
        }

        /**
         * Updates the logging settings from the [ConfigFile] and sets the
         * [loggingLevel] and [accessLevel] properties from the console
         * properties of its debug toggles.
         */
        internal fun updateFromConfig() {
            try {
                // If the asset is missing, or a value does not map to a level, the current setting
                // is kept. Level and privacy are applied independently of each other.
                val configComponent = AnalyticsComponent.forType(AnalyticsComponent.CONFIG)
                val configAsset = configComponent.loadAsset()
                configAsset?.configuration?.debugToggles?.console?.level?.toKlarnaLoggingLevel()?.apply {
                    loggingLevel = this
                }
                configAsset?.configuration?.debugToggles?.console?.privacy?.toKlarnaAccessLevel()?.apply {
                    accessLevel = this
                }
            } catch (throwable: Throwable) {
                // This goes through formatError. While loggingLevel is still Off, the config
                // failure is not printed.
                val message = "Failed to update config file, error: ${throwable.message}"
                logError(message)
            }
        }

        /**
         * Prints and formats an error message unless logging is off.
         * The format is:
         * private messages: `"error, Private, Unexpected error."`
         * public messages: `"error, Public, Unexpected error."`
         * @param from the caller of this function.
         * @param message a message.
         * @return the formatted message, or an empty string when logging is off.
         */
        internal fun formatError(from: Any, message: String): String {
            var formattedMessage = ""
            // Any level other than Off prints errors. No level filters beyond that check.
            if (loggingLevel != LogLevel.Off) {
                Log.e(from.javaClass.simpleName, message)
                // With accessLevel Public and message "Timeout", this gives "error, Public,
                // Timeout". The logcat line holds only the bare message.
                formattedMessage = "error, ${accessLevel.name}, $message"
            }
            return formattedMessage
        }

        /**
         * Prints nothing and returns an empty string.
         * @param from the caller of this function.
         * @param message a message.
         */
        internal fun formatMessage(from: Any, message: String): String {
            // Both arguments are ignored.
            return ""
        }
    }

    /**
     * Describes the possible log levels.
     */
    internal enum class LogLevel {

        /**
         * For showing no logs.
         */
        Off,

        /**
         * For showing only error logs.
         */
        Error,

        /**
         * For showing error and warning logs.
         */
        Verbose,
    }
}
