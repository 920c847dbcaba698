package com.selviren.mobile.sdk.core.io.assets.network

import com.selviren.mobile.sdk.asset.cache.Precondition
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.parser.Parser

/**
 * Stores the [Precondition] of a resource in the files directory.
 */
internal class PreconditionsNetworkAssetStore(
    parentComponent: SdkComponent?,
    parser: Parser<Precondition>,
    resource: WebResource
) : NetworkAssetStore<Precondition>(parentComponent, parser, resource)
