/*
 * Callback contract through which InternalBrowserObservable delivers each action and its optional
 * source.
 */
package com.selviren.mobile.sdk.internalbrowser

internal interface InternalBrowserObserver {
    fun onEvent (
        action: String,
        source: String?
    )
}
