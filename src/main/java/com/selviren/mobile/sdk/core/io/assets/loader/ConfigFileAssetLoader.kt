/*
 * Binds the shared loader to ConfigFile, so config text read from the files directory or bundled
 * assets goes through the given parser; read failures are logged under the keys below.
 */
package com.selviren.mobile.sdk.core.io.assets.loader

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.parser.Parser
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile

/**
 * A class for loading [ConfigFile].
 */
internal class ConfigFileAssetLoader(
    parentComponent: SdkComponent?,
    parser: Parser<ConfigFile>,
    val assetName: WebResource
) : AssetLoader<ConfigFile>(parentComponent, parser, assetName) {

    override val fileErrorKey: String = "failedToReadConfigFile"

    override val assetErrorKey: String = "failedToReadConfigAsset"
}
