package com.selviren.mobile.sdk.core.io.assets.manager.main.wrapper

import com.selviren.mobile.sdk.asset.cache.WebResource
import com.selviren.mobile.sdk.core.io.assets.loader.FileUtils

/**
 * Location of the wrapper page that the payment view loads.
 */
internal object WrapperPath {

    /**
     * The absolute path of the stored wrapper page ([WebResource.IndexHtml]) in the files
     * directory; null until the asset manager has stored it.
     */
    fun getPath(): String? = FileUtils.findFile(WebResource.IndexHtml.fileName)?.absolutePath
}
