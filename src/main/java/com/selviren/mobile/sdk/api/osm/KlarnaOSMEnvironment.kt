/*
 * Each constant carries its lowercase config name in value, so renaming a constant does not change
 * the name the config uses.
 */
package com.selviren.mobile.sdk.api.osm

/**
 * Environment the placement is fetched from; [value] is its name in the config file.
 * DEMO shows a static placement and makes no network call.
 */
enum class KlarnaOSMEnvironment(val value: String) {
    DEMO("demo"),
    PRODUCTION("production"),
    PLAYGROUND("playground")
}
