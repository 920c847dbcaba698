/*
 * Ties one asset's source, parser, file loader and network store, all supplied by subclasses, to
 * the shared cache AssetLoader. prepare wraps them in an anonymous subclass whose getters read the
 * current properties and whose setters write back to them, so the cache loader and this manager
 * always share the same values. prepare must run before loadAsset, which only delegates to that
 * loader.
 */
package com.selviren.mobile.sdk.core.io.assets.base

import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.loader.AssetLoader
import com.selviren.mobile.sdk.core.io.assets.network.NetworkAssetStore
import com.selviren.mobile.sdk.core.io.assets.parser.Parser
import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.util.ComponentDelegate

/**
 * Manages one persisted asset: subclasses give its source, parser, loaders and events as
 * properties, and [prepare] builds the cache loader of [com.selviren.mobile.sdk.asset.cache.AssetLoader]
 * from them.
 */
internal abstract class AssetManager<T>(parentComponent: SdkComponent?) : SdkComponent {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /** The web resource to load. */
    abstract var source: WebResource

    /** Parser of the asset. */
    abstract var parser: Parser<T>

    /** Store that persists a loaded asset. */
    abstract var networkAssetStore: NetworkAssetStore<T>

    /** Loader that reads the asset from the files directory or the bundled assets. */
    abstract var fileLoader: AssetLoader<T>

    /** Event logged when the persisted asset is used. */
    abstract val successEventType: EventType

    /** Event name logged when the persisted asset fails to load. */
    abstract val failureEventName: String

    /**
     * Reading this before prepare throws UninitializedPropertyAccessException, so loadAsset fails
     * until prepare has run.
     */
    private lateinit var loader: com.selviren.mobile.sdk.asset.cache.AssetLoader<T>

    /**
     * Builds the cache loader; call it once the properties above are set.
     */
    fun prepare() {
        // In the supertype call, this is the enclosing manager, which the cache loader receives as
        // its component.
        loader = object : com.selviren.mobile.sdk.asset.cache.AssetLoader<T>(this) {
            override fun setResource(resource: WebResource) { source = resource }
            // Qualified because the parameter named parser shadows the manager's property.
            override fun setParser(parser: Parser<T>) { this@AssetManager.parser = parser }
            // A null loader is ignored, and the current fileLoader is kept.
            override fun setFileLoader(loader: AssetLoader<T>?) { loader?.let { fileLoader = it } }
            override fun setNetworkStore(store: NetworkAssetStore<T>) { networkAssetStore = store }
            override fun webResource(): WebResource = source
            override fun parser(): Parser<T> = parser
            override fun assetLoader(): AssetLoader<T> = fileLoader
            override fun networkStore(): NetworkAssetStore<T> = networkAssetStore
            override fun errorEventName(): String = failureEventName
            override fun eventType(): EventType = successEventType
        }
    }

    /**
     * Loads the asset from memory, the files directory or the bundled assets; null if none loads.
     */
    fun loadAsset(): T? = loader.loadAsset()
}
