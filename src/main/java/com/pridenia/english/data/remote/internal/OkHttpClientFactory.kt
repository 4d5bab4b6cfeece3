package com.pridenia.english.data.remote.internal

import android.content.Context
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.internal.okhttp.CommonParamsInterceptor2
import com.pridenia.english.data.remote.internal.okhttp.CustomTimeout
import com.pridenia.english.data.remote.internal.okhttp.EnvInterceptor
import com.pridenia.english.data.remote.internal.okhttp.HeaderInterceptor2
import com.pridenia.english.data.remote.internal.okhttp.getAnnotation
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

object OkHttpClientFactory {

    fun create(context: Context, userPrefs: UserPrefs): OkHttpClient = OkHttpClient.Builder()
        .dns(HttpDNS(context))
        .addInterceptor(HeaderInterceptor2(context) { userPrefs.key })
        .addInterceptor(CommonParamsInterceptor2())
        .addInterceptor(EnvInterceptor())
        .addInterceptor(Interceptor { chain ->
            // The Retrofit method's @CustomTimeout, in seconds; 0 keeps the client's own.
            var c = chain
            chain.request().getAnnotation<CustomTimeout>()?.run {
                if (connect > 0) c = c.withConnectTimeout(connect, TimeUnit.SECONDS)
                if (read > 0) c = c.withReadTimeout(read, TimeUnit.SECONDS)
                if (write > 0) c = c.withWriteTimeout(write, TimeUnit.SECONDS)
            }
            c.proceed(c.request())
        })
        .addInterceptor(Interceptor { chain ->
            // The server setting: when the Java system property backend.url is set, every request
            // goes to its scheme, host and port, keeping path and query; unset, nothing changes.
            val base = System.getProperty("backend.url")?.toHttpUrlOrNull()
            val r = chain.request()
            chain.proceed(if (base == null) r else r.newBuilder()
                .url(r.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()).build())
        })
        .build()
}
