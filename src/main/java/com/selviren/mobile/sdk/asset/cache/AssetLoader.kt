package com.selviren.mobile.sdk.asset.cache

import com.selviren.mobile.sdk.core.analytics.helpers.AnalyticsEvents
import com.selviren.mobile.sdk.events.Events.EventType
import com.selviren.mobile.sdk.component.SdkComponent
import com.selviren.mobile.sdk.component.CoroutineDispatchers
import com.selviren.mobile.sdk.core.di.logWithSource
import com.selviren.mobile.sdk.core.io.assets.loader.AssetLoader as FileAssetLoader
import com.selviren.mobile.sdk.core.io.assets.network.NetworkAssetStore
import com.selviren.mobile.sdk.core.io.assets.parser.Parser
import com.selviren.mobile.sdk.logging.logError
import com.selviren.mobile.sdk.util.ComponentDelegate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * This is an abstract class which will handle loading of assets from a local cache and storing the asset for future usage.
 */
internal abstract class AssetLoader<T>(
    parentComponent: SdkComponent?
) : SdkComponent, CoroutineScope {

    override var parentComponent: SdkComponent? by ComponentDelegate(parentComponent)

    /**
     * Cached value while the SDK is running
     */
    private var cachedAsset: AssetData<T>? = null

    /**
     * The parent job of this scope.
     */
    private var job: Job = Job()

    /**
     * The coroutine context of this loader: the IO dispatcher combined with the parent job.
     */
    override val coroutineContext: CoroutineContext = CoroutineDispatchers.IO + job

    /**
     * Sets the web resource to load
     */
    abstract fun setResource(resource: WebResource)

    /**
     * Parser for the rules
     */
    abstract fun setParser(parser: Parser<T>)

    /**
     * FileLoader
     */
    protected abstract fun setFileLoader(loader: FileAssetLoader<T>?)

    /**
     * NetworkStore
     */
    protected abstract fun setNetworkStore(store: NetworkAssetStore<T>)

    /**
     * The web resource to load
     */
    abstract fun webResource(): WebResource

    /**
     * Parser for the rules
     */
    abstract fun parser(): Parser<T>

    /**
     * FileLoader
     */
    protected abstract fun assetLoader(): FileAssetLoader<T>

    /**
     * NetworkStore
     */
    protected abstract fun networkStore(): NetworkAssetStore<T>

    /**
     * This is the event name that will be logged if there is an error fetching the asset
     */
    protected abstract fun errorEventName(): String

    /**
     * This is the event type that will be logged when the cached asset is used
     */
    protected abstract fun eventType(): EventType

    /**
     * This will update the current cached asset to the passed value
     *
     * @param newValue the new asset data.
     */
    @Synchronized
    protected fun updateCachedAsset(newValue: AssetData<T>?) {
        cachedAsset = newValue
    }

    /**
     * This will remove any cached asset from memory
     */
    open fun clearCache() {
        updateCachedAsset(null)
    }

    /**
     * This is the cached asset
     *
     * @return the instance saved value
     */
    @Synchronized
    protected fun currentCachedAsset(): AssetData<T>? {
        return cachedAsset
    }

    /**
     * Loads the asset value
     *
     * @return the generic type cached value or loaded value
     */
    open fun loadAsset(forceReload: Boolean = false): T? {
        // Null when no source produced an asset or when loading failed.
        return loadAssetData(forceReload)?.data
    }

    /**
     * This method loads the value of the type in the following sequence:
     * 1. in-memory
     * 2. from file
     * 3. from the loader's assets, which are then stored
     * @param forceReload if set to true, it will bypass the instance-saved value and fetch one from disk.
     */
    fun loadAssetData(forceReload: Boolean = false): AssetData<T>? {
        try {
            // forceReload only skips the in-memory value. A file copy is still preferred over the
            // bundled assets.
            val cachedValue = when (!forceReload) {
                true -> {
                    // if no forced reload is required, will access the cache in memory.
                    currentCachedAsset()
                }
                else -> {
                    // otherwise the in-memory value is skipped
                    null
                }
            }

            // A memory hit returns immediately, without reading the file or logging the cache
            // event.
            if (cachedValue != null) {
                // the cached value has been found in memory.
                return cachedValue
            }

            val assetData = assetLoader().loadFromFile()
            if (assetData != null) {

                updateCachedAsset(assetData)
                logCacheEvent()
            } else {
                // cached resource not found. Will re-retrieve a fresh resource
                val newAssetData = assetLoader().loadFromAssets()
                // storeAsset also sets cachedAsset and persists the asset through the network
                // store in the background. A null result persists nothing and clears the in-memory
                // value on the next line.
                newAssetData?.let { storeAsset(it) }
                updateCachedAsset(newAssetData)
            }

            return currentCachedAsset()
        } catch (thr: Throwable) {
            // Any failure from the file or asset loaders is reported as a named analytics event,
            // and the caller gets null instead of an exception.
            reportLoadError(thr.message)
        }

        return null
    }

    /**
     * Saves a new fetched value in memory and in cache
     *
     * @param assetData the instance value to be used going forward.
     */
    open fun storeAsset(assetData: AssetData<T>?) {
        try {
            assetData?.let {
                updateCachedAsset(it)

                // store the new asset in the background.
                launch(CoroutineDispatchers.IO) {
                    // failures to store are ignored here too, so they neither crash the app nor
                    // cancel this scope's job
                    runCatching { networkStore().storeAsset(it) }
                }
            }
        } catch (thr: Throwable) {
            // failures to store are ignored
        }
    }

    /**
     * Logged only when the asset comes from the file, not on a memory hit or when falling back to
     * bundled assets.
     */
    private fun logCacheEvent() {
        // a previously stored asset has been found: send an event
        val analyticsEvent = AnalyticsEvents.createEventFromEntry(eventType())
        logWithSource(analyticsEvent)
    }

    private fun reportLoadError(errorMsg: String?) {
        // there has been an error retrieving the previously saved asset: log it
        logError("failed to load ${webResource()}, error: $errorMsg")
        val errorEventName = errorEventName()
        // The analytics message uses the local fileName, while the log line above prints the whole
        // resource.
        val errorMessage = "Failed to load ${webResource().fileName} from persistence, error: $errorMsg"
        val analyticsEvent = AnalyticsEvents.createNamedEvent(
            eventName = errorEventName,
            message = errorMessage
        )
        logWithSource(analyticsEvent)
    }

    /**
     * Same as loadAsset() without forcing a reload.
     */
    fun asset(): T? = loadAsset()
}
