package com.selviren.mobile.sdk.analytics.event

/**
 * The decoded payload of a client token. No caller reads a field yet, so none is mapped; Gson
 * skips the token's fields.
 */
internal class SessionData
