/*
 * Groups the logging types the web side sends.
 */
package com.selviren.mobile.sdk.shared.model.logging

/**
 * Logging settings sent by the web side.
 */
internal class LoggingConfig {

    /**
     * The logging types; each entry's name is the value sent in a message's "type" parameter.
     */
    @Suppress("EnumEntryName")
    enum class LoggingMode {
        /**
         * The name is the wire value, so it stays lower-case.
         */
        debug
    }
}
