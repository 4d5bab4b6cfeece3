/*
 * Adds platform=11 to outgoing requests. For GET it goes into the query. For POST bodies that are
 * neither multipart nor form data, it is merged into the top-level JSON object and the body is
 * resent as JSON. Other methods pass through untouched. Any exception while rewriting is printed,
 * and the request built so far, which is usually the original, proceeds.
 */
package com.pridenia.english.data.remote.internal.okhttp

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

class CommonParamsInterceptor2 : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request: Request = chain.request()
        val method: String = request.method
        try {
            // Values are Any, so each one is turned into text with toString when it is written.
            val commonParamsMap: HashMap<String, Any> = hashMapOf("platform" to 11)
            if ("GET" == method) {
                val oldUrl: HttpUrl = request.url
                val urlParamsMap: HashMap<String, List<Any?>> = HashMap()
                val names: Set<String> = oldUrl.queryParameterNames
                var oldUrlWithoutParams: String = oldUrl.toString()
                // Cutting at '?' leaves scheme, host and path, so the query can be rebuilt from
                // scratch below.
                val endIndex: Int = oldUrlWithoutParams.indexOf("?")
                if (endIndex > 0) oldUrlWithoutParams = oldUrlWithoutParams.substring(0, endIndex)

                for (name in names) urlParamsMap.put(name, oldUrl.queryParameterValues(name))
                // Common parameters overwrite same-named ones, so "?platform=3&a=1" becomes a=1
                // and platform=11. HashMap iteration means the query order may change.
                for ((key, value) in commonParamsMap) urlParamsMap.put(key, listOf(value))

                // addQueryParameter encodes each decoded name and value again; a repeated name
                // keeps all its values.
                val newUrl: HttpUrl.Builder = oldUrlWithoutParams.toHttpUrl().newBuilder().apply {
                    for ((key, values) in urlParamsMap) for (value in values) addQueryParameter(key, value?.toString())
                }

                request = request.newBuilder().url(newUrl.build()).build()

            } else if ("POST" == method) {
                // A POST without a body throws here; the catch below then lets the original
                // request go on.
                val body: RequestBody = request.body!!
                val paramsMap: MutableMap<String, Any?> = HashMap()
                if (body is MultipartBody) {
                    // multipart bodies are sent unchanged
                } else if (body is FormBody) {
                    for (i in 0 until body.size) {
                        val key: String = body.encodedName(i)
                        val value = body.encodedValue(i)
                        paramsMap[key] = value
                    }
                } else {
                    // The whole body is read as UTF-8 text, and the replacement is sent as
                    // application/json whatever the original content type was.
                    val buffer: Buffer = Buffer()
                    body.writeTo(buffer)
                    val oldParamsJson: String = buffer.readUtf8()
                    val newParamsJson: String = generateNewParamsJson(commonParamsMap, oldParamsJson)

                    request = request.newBuilder()
                            .post(newParamsJson.toRequestBody("application/json; charset=utf-8".toMediaType())).build()

                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Sends whichever request was last assigned, so a failure partway through never sends a
        // half-built request.
        return chain.proceed(request)
    }

    private fun generateNewParamsJson(commonParamsMap: HashMap<String, Any>, oldParamsJson: String): String {
        // This constructor is outside the try, so a body that is not a JSON object, such as "[1]"
        // or an empty string, throws to intercept's catch. For example, {"a":1} becomes
        // {"a":1,"platform":11}.
        val newParamsJson = JSONObject(oldParamsJson)

        return try {
            for ((key, value) in commonParamsMap) {
                newParamsJson.put(key, value)
            }

            newParamsJson.toString()
        } catch (e: Exception) {
            oldParamsJson
        }
    }
}
