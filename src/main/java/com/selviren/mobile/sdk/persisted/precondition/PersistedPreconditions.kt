/*
 * Manages the persisted init script Precondition for the AssetManager base, wiring a Precondition
 * parser, a network store and a file loader to the InitPreconditions source; outcomes are reported
 * with the success event type and failure name below.
 */
package com.selviren.mobile.sdk.persisted.precondition

import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.core.io.assets.base.AssetManager
import com.selviren.mobile.sdk.asset.cache.Precondition
import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.loader.AssetLoader
import com.selviren.mobile.sdk.core.io.assets.loader.InitScriptPreconditionsAssetLoader
import com.selviren.mobile.sdk.core.io.assets.network.NetworkAssetStore
import com.selviren.mobile.sdk.core.io.assets.network.PreconditionsNetworkAssetStore
import com.selviren.mobile.sdk.core.io.assets.parser.Parser
import com.selviren.mobile.sdk.core.io.assets.parser.PreconditionParser

/**
 * Persisted init script preconditions.
 * The first instance created through [Factory.create] is kept as the shared one.
 */
internal class PersistedPreconditions private constructor(parentComponent: SdkComponent?) :
    AssetManager<Precondition>(parentComponent) {

    companion object Factory {

        private var instance: PersistedPreconditions? = null

        @Synchronized
        fun create(parentComponent: SdkComponent?): PersistedPreconditions {
            // Each call returns a new object, which is stored as the instance only if none is held
            // yet.
            return PersistedPreconditions(parentComponent).also {
                if (instance == null) {
                    instance = it
                }
            }
        }

        internal fun reset() {
            // Lets the next create store its object.
            instance = null
        }
    }

    override var source: WebResource = WebResource.InitPreconditions

    override var parser: Parser<Precondition> = PreconditionParser(this)

    /**
     * Declared after source and parser because it reads both; moving it above them would hand the
     * store uninitialised values.
     */
    override var networkAssetStore: NetworkAssetStore<Precondition> =
        PreconditionsNetworkAssetStore(this, parser, source)

    override var fileLoader: AssetLoader<Precondition> = InitScriptPreconditionsAssetLoader(this, parser, source)

    override val successEventType = EventType.LOADED_PERSISTED_INIT_SCRIPT_PRECONDITION_SUCCESS

    override val failureEventName = "failedToLoadPersistedInitScriptPrecondition"

    /**
     * Placed after every property initializer, so prepare runs only once source, parser, stores
     * and loader are set.
     */
    init {
        prepare()
    }
}
