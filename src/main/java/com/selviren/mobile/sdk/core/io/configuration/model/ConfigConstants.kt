package com.selviren.mobile.sdk.core.io.configuration.model

/**
 * Names used in the [ConfigFile].
 */
internal object ConfigConstants {

    /**
     * Names of the config's URL groups.
     */
    object UrlNames {

        /**
         * Names of the entries in the config's apis list.
         */
        object APIs {
            /** The on-site messaging placement API. */
            const val OSMPlacement = "osmPlacement"
        }
    }
}
