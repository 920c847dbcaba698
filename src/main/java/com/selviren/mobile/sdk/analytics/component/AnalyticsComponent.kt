/*
 * Supplies the config file's resource, parser, file loader and network store to the AssetLoader
 * base. Fields initialize in declaration order, so the parser exists before the file loader and
 * network store are built from it and from the resource. The companion hands out instances and
 * keeps the first one built; forType returns that one and builds a parentless one only when create
 * was never called.
 */
package com.selviren.mobile.sdk.analytics.component

import com.selviren.mobile.sdk.asset.cache.AssetLoader
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.loader.ConfigFileAssetLoader
import com.selviren.mobile.sdk.core.io.assets.network.NetworkAssetStore
import com.selviren.mobile.sdk.core.io.assets.parser.ConfigFileParser
import com.selviren.mobile.sdk.core.io.assets.parser.Parser
import com.selviren.mobile.sdk.core.io.configuration.model.ConfigFile
import com.selviren.mobile.sdk.events.ErrorKeys
import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.core.io.assets.loader.AssetLoader as FileAssetLoader

/**
 * The config manager: loads the [ConfigFile] from memory, the files directory or the bundled
 * assets, and stores it in the files directory.
 * The first instance created through [create] is kept as the shared one.
 */
internal class AnalyticsComponent private constructor(parentComponent: SdkComponent?) :
    AssetLoader<ConfigFile>(parentComponent) {

    companion object {

        /**
         * The config asset type, see [forType].
         */
        const val CONFIG = "config"

        /** The shared instance, the first one created. */
        private var instance: AnalyticsComponent? = null

        /**
         * Creates a config manager for [parentComponent]; the first one becomes the shared instance.
         */
        @Synchronized
        fun create(parentComponent: SdkComponent?): AnalyticsComponent {
            // Every call builds a new instance and only the first is kept, so a later create
            // returns a component that forType never hands out.
            return AnalyticsComponent(parentComponent).also {
                if (instance == null) {
                    instance = it
                }
            }
        }

        /**
         * The shared manager of the asset [type]; [CONFIG] is the only type. Creates a parentless
         * one when none exists yet.
         */
        @Synchronized
        fun forType(type: String): AnalyticsComponent {
            // The type argument is not read: any string returns the shared instance, which is
            // created with no parent on first use.
            return instance ?: create(null)
        }
    }

    /** The config file resource. */
    private var resource: WebResource = WebResource.ConfigJson

    /** The parser of the config file. */
    private var parser: Parser<ConfigFile> = ConfigFileParser(this)

    /** Reads the config from the files directory or the bundled assets. */
    private var fileLoader: FileAssetLoader<ConfigFile> = ConfigFileAssetLoader(this, parser, resource)

    /** Stores the config in the files directory. */
    private var networkStore: NetworkAssetStore<ConfigFile> = NetworkAssetStore(this, parser, resource)

    /**
     * Only swaps the field; the file loader and network store built at construction keep the
     * resource they were given.
     */
    override fun setResource(resource: WebResource) {
        this.resource = resource
    }

    /**
     * Same as setResource: the loader and store built earlier keep the parser they were given.
     */
    override fun setParser(parser: Parser<ConfigFile>) {
        this.parser = parser
    }

    /**
     * A null loader is ignored and the current one stays.
     */
    override fun setFileLoader(loader: FileAssetLoader<ConfigFile>?) {
        loader?.let { fileLoader = it }
    }

    override fun setNetworkStore(store: NetworkAssetStore<ConfigFile>) {
        networkStore = store
    }

    override fun webResource(): WebResource = resource

    override fun parser(): Parser<ConfigFile> = parser

    override fun assetLoader(): FileAssetLoader<ConfigFile> = fileLoader

    override fun networkStore(): NetworkAssetStore<ConfigFile> = networkStore

    /**
     * The failure key and success event type named for loading the persisted config.
     */
    override fun errorEventName(): String = ErrorKeys.FAILED_TO_LOAD_PERSISTED_CONFIG

    override fun eventType(): EventType = EventType.LOADED_PERSISTED_CONFIG_SUCCESS
}
