/*
 * Binds the shared loader to Precondition for the config file: text from the files directory or
 * bundled assets is parsed by the given parser, and each key below tags a failed read from its
 * source.
 */
package com.selviren.mobile.sdk.core.io.assets.loader

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.asset.cache.Precondition
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.parser.Parser

/**
 * A class for loading preconditions for the config file.
 */
internal class ConfigPreconditionsAssetLoader(
    parentComponent: SdkComponent?,
    assetParser: Parser<Precondition>,
    val assetName: WebResource
) : AssetLoader<Precondition>(parentComponent, assetParser, assetName) {

    override val fileErrorKey: String = "failedToReadConfigPreconditionsFile"

    override val assetErrorKey: String = "failedToReadConfigPreconditionsAsset"
}
