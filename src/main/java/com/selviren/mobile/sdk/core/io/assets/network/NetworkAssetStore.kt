/*
 * Persists a loaded asset as a text file in the app's files directory, named by the resource's
 * fileName. The text is the asset's raw source or, failing that, the parser's serialization of its
 * data.
 */
package com.selviren.mobile.sdk.core.io.assets.network

import com.selviren.mobile.sdk.api.KlarnaMobileSDKCommon
import com.selviren.mobile.sdk.asset.cache.AssetData
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.parser.Parser
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import java.io.File

/**
 * Stores assets of [resource] in the files directory, where
 * [com.selviren.mobile.sdk.core.io.assets.loader.FileUtils.findFile] looks them up.
 */
internal open class NetworkAssetStore<T>(
    parentComponent: SdkComponent?,
    private val parser: Parser<T>,
    private val resource: WebResource
) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * Writes the raw source of [asset], or its serialized value when it has none, to the file named
     * by the resource's fileName. Nothing is written without an application or text; failures are
     * logged.
     */
    fun storeAsset(asset: AssetData<T>) {
        // Exceptions from serialize or from the write are caught here, so storing never throws to
        // the caller.
        runCatching {
            // Raw source takes precedence; when both it and the serialization are null, nothing is
            // written.
            val text = asset.source ?: parser.serialize(asset.data)
            val context = KlarnaMobileSDKCommon.application?.applicationContext
            if (text != null && context != null) {
                // writeText overwrites any existing file, so the latest stored asset wins.
                File(context.filesDir, resource.fileName).writeText(text)
            }
        }.onFailure {
            logError("Failed to store ${resource.fileName}, error: ${it.message}")
        }
    }
}
