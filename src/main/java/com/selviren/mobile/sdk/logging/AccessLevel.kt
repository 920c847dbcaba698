package com.selviren.mobile.sdk.logging

/**
 * The privacy level named in formatted logs.
 */
enum class AccessLevel {

    /**
     * The entry's name is written as-is into error lines by KlarnaLogger.formatError. This entry
     * is the default there.
     */
    Private,

    Public

}
