package com.selviren.mobile.sdk.core.io.assets.loader

import android.content.res.AssetManager
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.InputStreamReader

internal object AssetReader {

    fun readAsset(assetName: String): String? {
        // Gives null when no application is set; a failure to open or read the asset is thrown to
        // the caller, which reports it. The text is decoded as UTF-8.
        return KlarnaMobileSDKCommon.application?.applicationContext?.let { context ->
            val inputStream =
                context.assets.open(assetName, AssetManager.ACCESS_UNKNOWN)
            inputStream.use { InputStreamReader(it, Charsets.UTF_8).readText() }
        }
    }
}
