package com.selviren.mobile.sdk.util

import java.util.Locale

/**
 * String helpers shared by the library.
 */
internal object StringUtils {

    /** Lower-cases [value] in the root locale, so names and wire values compare without case. */
    fun normalize(value: String): String = value.lowercase(Locale.ROOT)

    /** Lower-cases the first character of [value], e.g. "LoadPaymentReview" -> "loadPaymentReview". */
    fun formatName(value: String): String = value.replaceFirstChar { it.lowercase(Locale.ROOT) }
}
