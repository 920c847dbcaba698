package eu.zalvania.lab.ntmwrapp.device.apiCalls

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Relative paths in ApiClient resolve against this base URL, so it must keep its trailing slash.
 */
object ApiAdapter {
    val apiClient: ApiClient = Retrofit.Builder()
        .baseUrl("https://crm-api.publisher.example/")
        .client(OkHttpClient())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiClient::class.java)
}
