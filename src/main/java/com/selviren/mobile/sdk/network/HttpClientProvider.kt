/*
 * Holds one default OkHttpClient, built lazily on first use, and hands out either that shared
 * instance or new clients derived from its configuration.
 */
package com.selviren.mobile.sdk.network

import okhttp3.OkHttpClient

internal object HttpClientProvider {

    private val lazyClient = lazy { OkHttpClient.Builder().build() }

    private val client: OkHttpClient
        get() = lazyClient.value

    internal fun getClient() = client

    internal fun newClientBuilder(): OkHttpClient.Builder {
        return client.newBuilder()
    }

    internal fun buildClient(): OkHttpClient {
        return newClientBuilder().build()
    }
}
