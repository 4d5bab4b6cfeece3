/*
 * Checks the OkHttp client from OkHttpClientFactory by capturing the request as its interceptors
 * leave it. A final interceptor answers 200 locally, so nothing goes out over the network. The
 * backend.url system property swaps scheme, host and port while keeping path and query. The
 * factory also adds a platform query parameter and sends the stored user key as Authorization. A
 * separate test checks that the debug() extensions on OkHttpClient.Builder and HttpsURLConnection
 * keep the platform hostname verifier, and a trust manager that refuses an empty chain.
 */
package com.pridenia.english.data

import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.internal.OkHttpClientFactory
import hx.infrastructure.app.App
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.cocos2dx.lib.debug
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.URL
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
@Config(application = App::class)
class OkHttpClientFactoryTest {
    @After
    fun clear() {
        // System properties are process-wide, so a value left set would redirect requests in later
        // tests.
        System.clearProperty("backend.url")
    }

    /** The request as the factory's interceptors hand it on; nothing goes out. */
    private fun sent(url: String): Request {
        val app = RuntimeEnvironment.getApplication()
        // commit() stores k1, which the factory's client later sends as the Authorization header.
        val prefs = UserPrefs(app).apply { key = "k1"; commit() }
        lateinit var last: Request
        // newBuilder keeps the factory's interceptors, and this one is added after them. It
        // therefore sees the request they produced and returns a canned response instead of
        // calling proceed.
        OkHttpClientFactory.create(app, prefs).newBuilder().addInterceptor(Interceptor { chain ->
            last = chain.request()
            Response.Builder().request(last).protocol(Protocol.HTTP_1_1).code(200).message("OK").body("".toResponseBody()).build()
        }).build().newCall(Request.Builder().url(url).build()).execute()
        return last
    }

    @Test
    fun backendUrlSwapsSchemeHostAndPortOnly() {
        val url = "https://sc2.learning-app.example/a/b.json?x=1"
        // platform is stripped before comparing because the factory adds it; with backend.url
        // unset, the rest must equal the input URL exactly.
        assertEquals(url, sent(url).url.newBuilder().removeAllQueryParameters("platform").build().toString())

        System.setProperty("backend.url", "http://127.0.0.1:8765")
        val r = sent(url)
        // Only scheme, host and port change: the path /a/b.json and the query x=1 carry over
        // unchanged.
        assertEquals("http://127.0.0.1:8765/a/b.json?x=1", r.url.newBuilder().removeAllQueryParameters("platform").build().toString())
        assertEquals("11", r.url.queryParameter("platform"))
        assertEquals("k1", r.header("Authorization"))
    }

    @Test
    fun cocosDebugClientsStillCheckCertificatesAndHosts() {
        val client = OkHttpClient.Builder().apply { debug() }.build()
        // An empty certificate chain must be refused, so checkServerTrusted has to throw.
        assertThrows(Exception::class.java) { client.x509TrustManager!!.checkServerTrusted(arrayOf(), "RSA") }
        val platform = HttpsURLConnection.getDefaultHostnameVerifier()
        assertSame(platform, client.hostnameVerifier)
        assertSame(platform, (URL("https://example.com/").openConnection() as HttpsURLConnection).apply { debug() }.hostnameVerifier)
    }

    @Test
    fun queryValuesStayEncodedAndRepeatedNamesKeepAllValues() {
        // q carries a percent-encoded &, = and %, and t repeats. The interceptors must neither
        // decode q into extra parameters nor drop either t value.
        val r = sent("https://sc2.learning-app.example/a?q=a%26b%3Dc%25&t=1&t=2")
        assertEquals("a&b=c%", r.url.queryParameter("q"))
        assertEquals(listOf("1", "2"), r.url.queryParameterValues("t"))
        assertEquals("11", r.url.queryParameter("platform"))
    }
}
