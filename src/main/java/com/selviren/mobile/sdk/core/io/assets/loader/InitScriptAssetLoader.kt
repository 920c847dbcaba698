/*
 * Loads the init script as a String from the files directory or bundled assets through the given
 * parser; a failed read is logged under the file or asset key below.
 */
package com.selviren.mobile.sdk.core.io.assets.loader

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.parser.Parser

/**
 * A class for loading initialisation script.
 */
internal class InitScriptAssetLoader(
    parentComponent: SdkComponent?,
    parser: Parser<String>,
    val assetName: WebResource
) : AssetLoader<String>(parentComponent, parser, assetName) {

    override val fileErrorKey: String = "failedToReadInitScriptFile"

    override val assetErrorKey: String = "failedToReadInitScriptAsset"
}
