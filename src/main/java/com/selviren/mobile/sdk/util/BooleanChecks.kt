package com.selviren.mobile.sdk.util

/**
 * True if Boolean value is true
 */
internal fun isTrue(value: Boolean?): Boolean = (value == true)

/**
 * True if Boolean value is false
 */
internal fun isFalse(value: Boolean?): Boolean = (value == false)
