/*
 * Builds the Retrofit instance for the privacy module. Each createRetrofit call creates a new
 * OkHttpClient with an optional host-override interceptor, body logging in debug mode, 15-second
 * timeouts and HTTP/1.1 only. Responses are parsed with Gson and calls are exposed as RxJava2
 * types.
 */
package com.privenix.privacy

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

internal object HttpManager {
    /**
     * Applied separately to connect, read and write, in seconds.
     */
    private const val TIMEOUT = 15L

    private fun createOkHttpClient(): OkHttpClient {
        val isDebug = PrivacyManager.isDebug
        val builder = OkHttpClient.Builder()
        // System property backend.url, when set, replaces scheme/host/port of every request (path and query stay).
        System.getProperty("backend.url")?.toHttpUrl()?.let { base ->
            builder.addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
                // Added before the logging interceptor, so application interceptors run in order
                // and the log shows the rewritten URL.
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
        }
        //当处于debug模式，允许打印请求参数和返回值
        if (isDebug) {
            val interceptor = HttpLoggingInterceptor()
            // BODY logs headers and bodies of both requests and responses.
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            builder.addInterceptor(interceptor)
        }
        return builder
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .protocols(mutableListOf<Protocol>(Protocol.HTTP_1_1))
            .build()
    }

    internal fun createRetrofit(): Retrofit {
        // Relative paths from service interfaces resolve against this base, and the host can then
        // be replaced by the backend.url interceptor.
        return Retrofit.Builder()
            .baseUrl("https://api.example")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(createOkHttpClient())
            .build()
    }
}
