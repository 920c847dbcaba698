/*
 * Groups fixed text values for other apps and the platform: package names, display names, a
 * platform label and a URL scheme prefix.
 */
package com.selviren.mobile.sdk.constants

internal object ExternalApps {
    const val PLAYGROUND_PACKAGE = "com.selviren.playground"
    const val NATIVE_NAME = "Native"
    const val ANDROID_PLATFORM = "android"
    const val PAYMENTS_WRAPPER_NAME = "KlarnaPaymentsWrapper"
    const val BANKID_SCHEME = "bankid://"
    const val BANKID_PACKAGE = "com.bankid.bus"
}
