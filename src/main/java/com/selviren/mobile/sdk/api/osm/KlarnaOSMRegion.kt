/*
 * Three regions, each carrying its lowercase config name in value.
 */
package com.selviren.mobile.sdk.api.osm

/**
 * Region the placement is fetched from; [value] is its name in the config file.
 */
enum class KlarnaOSMRegion(val value: String) {
    EU("eu"),
    NA("na"),
    OC("oc")
}
