package com.selviren.mobile.sdk.asset.cache

/**
 * A sealed class representing the possible web resources.
 */
sealed class WebResource(
    val resourceName: String
    /**
     * The name of the resource on the web.
     * This parameter is not optional.
     */,
    val fileName: String
    /**
     * The name used to store the file in the local cache.
     * This parameter is not optional.
     */
) {

    /**
     * This is the configuration JSON
     */
    object ConfigJson : WebResource("config.json", "config-v2.json")

    /**
     * This is the configuration JSON preconditions
     */
    object ConfigPreconditions : WebResource("config.preconditions", "config-v2.preconditions")

    /**
     * This is the WrapperScript
     */
    object WrapperScript : WebResource("WrapperInitScript.js", "WrapperInitScript.js")

    /**
     * This is the init preconditions
     */
    object InitPreconditions : WebResource("init.preconditions", "init.preconditions")

    /**
     * This is the index HTML.
     */
    object IndexHtml : WebResource("index.html", "kp_index.html")

    /**
     * This is the index HTML preconditions
     */
    object IndexPreconditions : WebResource("index.preconditions", "kp_index.preconditions")

    /**
     * This is the MessageBridge script
     */
    object MessageBridgeScript : WebResource("MessageBridge.js", "MessageBridge.js")

    /**
     * This is the MessageBridge script preconditions
     */
    object MessageBridgePreconditions : WebResource("MessageBridge.preconditions", "MessageBridge.preconditions")

    /**
     * The name of the bundled copy in the app's assets, which is the resource's web name.
     */
    internal fun assetFileName(): String = resourceName
}
