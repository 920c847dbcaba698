package eu.zalvania.lab.ntmwrapp.device.apiCalls

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Relative paths in ApiClient resolve against this base URL, so it must keep its trailing slash.
 * When the system property [API_HOST_PROPERTY] is set (for instance to a local backend), every
 * request, the full-URL endpoints included, goes to that scheme, host and port instead.
 */
object ApiAdapter {
    const val API_HOST_PROPERTY = "ntmwrapp.api.host"

    val apiClient: ApiClient = Retrofit.Builder()
        .baseUrl("https://crm-api.publisher.example/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            val host = System.getProperty(API_HOST_PROPERTY)?.let { HttpUrl.get(it) }
            chain.proceed(if (host == null) request else request.newBuilder()
                .url(request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build())
                .build())
        }.build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiClient::class.java)
}
