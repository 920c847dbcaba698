package com.selviren.mobile.sdk.asset.cache

/**
 * Internal representation of an asset.
 * @param data the value of the generic type of the asset.
 * @param source the origin of the asset.
 */
internal data class AssetData<out T>(val data: T, val source: String?)
