package com.selviren.mobile.sdk.api

/**
 * The endpoint the library's web resources and APIs are taken from.
 */
enum class KlarnaResourceEndpoint(val alternative: Alternative) {

    /**
     * The default endpoint.
     */
    DEFAULT(Alternative.DEFAULT);

    /**
     * The endpoint set, as named to the wrapper page and in the config's URL lists.
     */
    enum class Alternative(val wrapperName: String) {

        /**
         * The default endpoint set.
         */
        DEFAULT("default")
    }
}
