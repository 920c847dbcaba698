package com.selviren.mobile.sdk.logging

/**
 * Passes a debug message to [KlarnaLogger]; nothing is printed.
 * The receiver is the object the message came from.
 */
fun Any.logDebug(message: String) {
    // The returned string is discarded, so this call has no output.
    KlarnaLogger.formatMessage(from = this, message = message)
}

/**
 * Prints an error message unless logging is off.
 * The receiver is the object the message came from.
 */
fun Any.logError(message: String) {
    // Whether anything prints depends on KlarnaLogger's loggingLevel, which is Off by default.
    KlarnaLogger.formatError(from = this, message = message)
}

/**
 * Takes a warning message; nothing is printed.
 */
fun Any.logWarning(message: String) {
}

/**
 * Takes a tagged message; nothing is printed.
 */
fun logTagged(tag: String, message: String) {
}

/**
 * Prints an error message for [tag], the object the message came from; same as `tag.logError(message)`.
 */
@JvmName("logErrorFrom")
internal fun logError(tag: Any, message: String) = tag.logError(message)
