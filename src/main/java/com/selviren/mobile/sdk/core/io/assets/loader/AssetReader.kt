package com.selviren.mobile.sdk.core.io.assets.loader

import android.content.Context
import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import java.io.InputStreamReader
import kotlin.io.readText

internal object AssetReader {

    fun readAsset(assetName: String): String? {
        return runCatching {
            // Gives null when no application is set or when opening or reading the asset throws;
            // the text is decoded as UTF-8.
            KlarnaMobileSDKCommon.application?.applicationContext?.let { context ->
                val inputStream =
                    context.assets.open(assetName, Context.MODE_PRIVATE)
                val text = InputStreamReader(inputStream, Charsets.UTF_8).readText()
                inputStream.close()
                text
            }
        }.getOrNull()
    }
}
