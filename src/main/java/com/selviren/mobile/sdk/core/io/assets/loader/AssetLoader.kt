package com.selviren.mobile.sdk.core.io.assets.loader

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.di.logFailure
import com.selviren.mobile.sdk.asset.cache.AssetData
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.parser.Parser
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * A class for loading assets.
 */
internal abstract class AssetLoader<T>(
    parentComponent: SdkComponent?,
    private val parser: Parser<T>,
    private val assetName: WebResource
) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * A key for asset reading errors.
     */
    protected abstract val assetErrorKey: String

    /**
     * A key for file reading errors.
     */
    protected abstract val fileErrorKey: String

    /**
     * assetErrorKey is the event name used for bundled-asset read failures, while fileErrorKey
     * covers file system failures.
     */
    private fun reportAssetError(errorMessage: String?) {
        val message =
            "Failed to read ${assetName.assetFileName()} file from assets, error: $errorMessage"
        logFailure(assetErrorKey, message)
    }

    private fun reportFileError(errorMessage: String?) {
        val message =
            "Failed to read ${assetName.fileName} file from file system, error: $errorMessage"
        logFailure(fileErrorKey, message)
    }

    /**
     * A missing file gives null without a report; reportFileError runs only for exceptions that
     * reach this block.
     */
    private fun readFileContent(): String? {
        return runCatching {
            // The file system copy is looked up by fileName, while the bundled asset uses
            // assetFileName().
            FileUtils.findFile(fileName = assetName.fileName)?.let {
                FileUtils.readFileText(it)
            }
        }.onFailure { t ->
            reportFileError(t.message)
        }.getOrNull()
    }

    private fun readAssetContent(): String? {
        return runCatching {
            AssetReader.readAsset(assetName.assetFileName())
        }.onFailure {
            reportAssetError(errorMessage = it.message)
        }.getOrNull()
    }

    /**
     * A method to load the asset data from a file.
     */
    fun loadFromFile(): AssetData<T>? {
        // Null or unparsable contents give null; the raw contents are stored next to the parsed
        // value, as in Parser.parseAsset.
        return runCatching {
            val contents = readFileContent()
            parser.deserialize(contents)?.let {
                AssetData(it, contents)
            }
        }.getOrNull()
    }

    /**
     * A method to load the asset data from assets.
     */
    fun loadFromAssets(): AssetData<T>? {
        // Works the same way as loadFromFile but reads the bundled asset; choosing which source to
        // try first is left to the caller.
        return runCatching {
            val contents = readAssetContent()
            parser.deserialize(contents)?.let {
                AssetData(it, contents)
            }
        }.getOrNull()
    }

}
