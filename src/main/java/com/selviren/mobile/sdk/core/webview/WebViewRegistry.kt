/*
 * Holds one process-wide map from integer ids to web view wrappers; every access is guarded by the
 * instance's lock.
 */
package com.selviren.mobile.sdk.core.webview

/**
 * Keeps the web view wrappers the SDK owns under the ids they were added with.
 */
internal class WebViewRegistry private constructor() {

    private val wrappers: MutableMap<Int, WebViewWrapper> = mutableMapOf()

    private var nextId = 0

    /**
     * Add [wrapper] and return the id it is kept under.
     */
    @Synchronized
    fun addWrapper(wrapper: WebViewWrapper): Int {
        // Ids count up from 0 and are never reused: after adding two wrappers and removing id 0,
        // the next add gets id 2.
        val id = nextId++
        wrappers[id] = wrapper
        return id
    }

    /**
     * The wrapper kept under [id], if any.
     */
    @Synchronized
    fun getWrapper(id: Int): WebViewWrapper? = wrappers[id]

    /**
     * Remove the wrapper kept under [id].
     */
    @Synchronized
    fun removeWrapper(id: Int) {
        // Removing an id that is not kept does nothing.
        wrappers.remove(id)
    }

    companion object {
        private val instance = WebViewRegistry()

        /**
         * The single registry.
         */
        fun getInstance(): WebViewRegistry = instance
    }
}
