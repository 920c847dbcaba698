/*
 * Loads the KP wrapper Precondition from the files directory or bundled assets through the given
 * parser; a failed read is logged under the file key or the asset key below, depending on which
 * source failed.
 */
package com.selviren.mobile.sdk.core.io.assets.loader

import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.asset.cache.Precondition
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.parser.Parser

/**
 * A class for loading KP wrapper preconditions.
 */
internal class KpWrapperPreconditionsAssetLoader(
    parentComponent: SdkComponent?,
    assetParser: Parser<Precondition>,
    val assetName: WebResource
) : AssetLoader<Precondition>(parentComponent, assetParser, assetName) {

    override val fileErrorKey: String = "failedToReadKpWrapperPreconditionsFile"

    override val assetErrorKey: String = "failedToReadKpWrapperPreconditionsAsset"
}
