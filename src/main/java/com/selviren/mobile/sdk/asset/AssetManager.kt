/*
 * loadAssets runs its steps in a fixed order: the config first, then the logger settings taken
 * from it, then the init script preconditions, then the three bundled web files. Every step uses
 * this manager as its component and shares one StringParser.
 */
package com.selviren.mobile.sdk.asset

import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.loader.AssetLoader
import com.selviren.mobile.sdk.core.io.assets.loader.InitScriptAssetLoader
import com.selviren.mobile.sdk.core.io.assets.loader.KpWrapperAssetLoader
import com.selviren.mobile.sdk.core.io.assets.loader.MessageBridgeAssetLoader
import com.selviren.mobile.sdk.core.io.assets.network.NetworkAssetStore
import com.selviren.mobile.sdk.core.io.assets.parser.StringParser
import com.selviren.mobile.sdk.logging.KlarnaLogger
import com.selviren.mobile.sdk.persisted.precondition.PersistedPreconditions
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Prepares the assets of an integration: the config, the init script preconditions and the
 * wrapper page with its scripts.
 */
internal class AssetManager(parentComponent: SdkComponent?) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * The text parser of the wrapper page and scripts, for reading and storing them.
     */
    private val parser = StringParser(this)

    /**
     * Loads the config and the init script preconditions, and stores the bundled wrapper page,
     * message bridge and init script in the files directory unless a copy is already there.
     */
    fun loadAssets() {
        // When configSource is null, the config step is skipped and the rest still runs.
        configSource?.loadAsset()
        // Comes after the config load so the logger reads the config just loaded.
        KlarnaLogger.updateFromConfig()
        PersistedPreconditions.create(this).loadAsset()
        storeBundledAsset(KpWrapperAssetLoader(this, parser, WebResource.IndexHtml), WebResource.IndexHtml)
        storeBundledAsset(
            MessageBridgeAssetLoader(this, parser, WebResource.MessageBridgeScript),
            WebResource.MessageBridgeScript
        )
        storeBundledAsset(InitScriptAssetLoader(this, parser, WebResource.WrapperScript), WebResource.WrapperScript)
    }

    /**
     * Stores the bundled copy of [resource] read by [loader] when no file copy exists.
     */
    private fun storeBundledAsset(loader: AssetLoader<String>, resource: WebResource) {
        // An existing file copy always wins and is never overwritten here; if the bundled asset is
        // missing too, loadFromAssets yields null and nothing is stored.
        if (loader.loadFromFile() == null) {
            // A new NetworkAssetStore is built for each resource with the shared parser.
            loader.loadFromAssets()?.let { NetworkAssetStore(this, parser, resource).storeAsset(it) }
        }
    }
}
