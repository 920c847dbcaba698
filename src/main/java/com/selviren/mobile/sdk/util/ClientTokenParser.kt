/*
 * Turns a token made of three dot-separated parts into SessionData. Only the middle part is
 * decoded and read as JSON. Any failure yields null instead of an exception.
 */
package com.selviren.mobile.sdk.util

import com.selviren.mobile.sdk.analytics.event.SessionData
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.base.util.encoding.SessionDataCodec

internal object ClientTokenParser {

    // The token has three dot-separated parts; only the middle one (the payload) is parsed.
    fun parse(token: String?): SessionData? {
        if (token.isNullOrBlank()) {
            return null
        }

        return try {
            val tokenParts = token.split(".")
            // For example, "a.b.c" continues, while "a.b" or "a.b.c.d" returns null.
            if (tokenParts.size != 3) return null

            val decodedPayload = SessionDataCodec.decodeTokenPart(tokenParts[1])
            decodedPayload?.let { json ->
                val parser = GsonProvider
                try {
                    parser.gson.fromJson(json, SessionData::class.java)
                } catch (e: Throwable) {
                    // Only JSON deserialization failures are logged; the outer catch returns null
                    // without logging.
                    parser.logError("Failed to deserialize object from string with Gson: ${e.message}")
                    null
                }
            }
        } catch (e: Throwable) {
            null
        }
    }
}
