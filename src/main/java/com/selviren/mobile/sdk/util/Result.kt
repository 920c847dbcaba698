/*
 * Holds either an error or a value, never both. Thanks to covariance and Nothing, each case fits
 * any Result type.
 */
package com.selviren.mobile.sdk.util

internal sealed class Result<out E, out V> {
    companion object ResultFactory {
        fun <E> error(error: E): Result<E, Nothing> = Error(error)

        fun <V> value(value: V): Result<Nothing, V> = Value(value)
    }

    data class Error<out E>(val error: E) : Result<E, Nothing>()

    data class Value<out V>(val value: V) : Result<Nothing, V>()

    /**
     * Exactly one operation runs, matched to the case.
     */
    inline fun <T> fold(errorOp: (E) -> T, valueOp: (V) -> T): T {
        return when (this) {
            is Error -> errorOp(this.error)
            is Value -> valueOp(this.value)
        }
    }
}
