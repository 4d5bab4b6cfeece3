/*
 * Builds the Retrofit instance with the caller's OkHttpClient, an https base URL from
 * hostProvider.api, Gson for bodies and RxJava2 call types.
 */
package com.pridenia.english.data.remote.internal

import hx.infrastructure.env.hostProvider
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    fun create(client: OkHttpClient): Retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl("https://${hostProvider.api}")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

}
