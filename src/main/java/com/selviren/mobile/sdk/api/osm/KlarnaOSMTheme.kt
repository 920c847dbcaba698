/*
 * Two placement themes; unlike region and environment, these carry no config name.
 */
package com.selviren.mobile.sdk.api.osm

/**
 * Color theme of the placement.
 */
enum class KlarnaOSMTheme {
    LIGHT,
    DARK
}
