/*
 * Lists the two overlay background styles, each with its string value.
 */
package com.selviren.mobile.sdk.fullscreen

enum class BackgroundStyle(val value: String) {
    Transparent("transparent"),
    Darken("darken")
}
