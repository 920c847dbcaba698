package com.selviren.mobile.sdk.util

/**
 * Turns a Java locale string into a language tag, e.g. "en_US" -> "en-US".
 */
internal fun String.formatLocale(): String = replace('_', '-')
