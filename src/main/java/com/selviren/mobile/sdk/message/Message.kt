package com.selviren.mobile.sdk.message

/**
 * A message made of an action and its payload.
 */
data class Message(val action: String, val payload: Map<String, String> = emptyMap())
