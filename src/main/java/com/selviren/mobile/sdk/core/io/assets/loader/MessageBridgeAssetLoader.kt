/*
 * Loads the message bridge content as a String from the files directory or bundled assets through
 * the given parser; a failed read is logged under the file or asset key below.
 */
package com.selviren.mobile.sdk.core.io.assets.loader

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.parser.Parser

/**
 * A class for loading message bridge.
 */
internal class MessageBridgeAssetLoader(
    parentComponent: SdkComponent?,
    parser: Parser<String>,
    val assetName: WebResource
) : AssetLoader<String>(parentComponent, parser, assetName) {

    override val fileErrorKey: String = "failedToReadMessageBridgeFile"

    override val assetErrorKey: String = "failedToReadMessageBridgeAsset"
}
