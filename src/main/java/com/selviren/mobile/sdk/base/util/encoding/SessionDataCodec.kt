/*
 * Two stateless helpers: a Base64 step for token parts and a JSON normalization for session data.
 */
package com.selviren.mobile.sdk.base.util.encoding

import android.util.Base64
import com.google.gson.JsonParser

/**
 * Decodes client token parts and session data.
 */
internal object SessionDataCodec {

    /** Decodes a URL-safe Base64 token part to UTF-8 text; null if it is not valid Base64. */
    fun decodeTokenPart(part: String): String? = try {
        // URL_SAFE makes the decoder read '-' and '_' where standard Base64 uses '+' and '/';
        // malformed UTF-8 bytes become replacement characters rather than an exception.
        String(Base64.decode(part, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Parses session data as JSON and returns it in compact form.
     * Throws if [data] is not valid JSON; callers catch and log the failure.
     */
    fun decodeSessionData(data: String): String = JsonParser.parseString(data).toString()
}
