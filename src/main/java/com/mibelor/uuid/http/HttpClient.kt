package com.mibelor.uuid.http

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit services of the id server, one per base url.
 */
object HttpClient {
    private val retrofits = HashMap<String, Retrofit>()

    @JvmStatic
    fun <T> create(service: Class<T>, baseUrl: String?): T {
        val url = baseUrl ?: ""
        val retrofit = synchronized(retrofits) {
            retrofits.getOrPut(url) {
                Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
        }
        return retrofit.create(service)
    }
}
