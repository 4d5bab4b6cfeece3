/*
 * Drives the game's calls into Util against a MainActivity that is launched before each test and
 * waited on until ScatterFragment is added. Each test checks either the JS the game receives,
 * through waitForJs, or the value Util returns. The recording tests feed the microphone from a Mic
 * of given samples and end the recording only once that Mic is drained. The upload test then
 * fetches the uploaded file back from BackendServer. Permission requests are answered by handing
 * MainActivity the result intent that the system's permission screen returns. The WeChat test
 * registers a ContentProvider that records the path and arguments of each query it receives.
 */
package com.pridenia.english

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.widget.FrameLayout
import android.widget.TextView
import com.lanvatia.Speech
import com.pridenia.english.main.R
import com.pridenia.english.page.main.ScatterFragment
import com.pridenia.english.page.report.ReportJobsTest
import com.privenix.privacy.protocol.ProtocolDetailActivity
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import com.privenix.speechevaluating.Mic
import com.privenix.speechevaluating.Mic.Companion.tone
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import timber.log.Timber
import java.io.File
import java.net.URL

/** The game's `Util` calls of issue 12, each with the answer it gets back in JS. */
class UtilCallsTest : GameHostTest() {

    private lateinit var host: ActivityController<MainActivity>
    /**
     * A getter, so it follows host after recreatedMainActivityStillScores replaces it.
     */
    private val main get() = host.get()

    @Before
    fun startGame() {
        host = launch()
        // The same readiness that MainActivityJobsTest waits for, since the native fragments
        // arrive only after the start-up work.
        waitFor { main.supportFragmentManager.findFragmentByTag(ScatterFragment::class.java.name) != null }
    }

    @Test
    fun remoteJsonReachesTheGame() {
        // Served as JSON; the expected JS passes the body through unchanged as the callback's
        // argument.
        server.putFile("/game/remote/config.json", "application/json", """{"level":2}""".toByteArray())
        Util.getRemoteJson("${server.url}/game/remote/config.json")
        assertEquals("""window.remoteJsonData({"level":2})""", waitForJs("window.remoteJsonData"))
    }

    /** Records through the game's calls and returns the score's JS. */
    private fun record(samples: ShortArray, isSentence: Int, quizId: String, text: String, replay: Boolean): String {
        // Installed as the audio source before startRecording, so the recording reads exactly
        // these samples.
        val mic = Mic(samples).also { ShadowAudioRecord.setSource(it) }
        Util.startRecording(isSentence, quizId, text)
        // endRecording waits until the Mic has handed out all its samples, so the whole input is
        // recorded.
        waitFor { mic.drained }
        Util.endRecording(quizId, replay)
        return waitForJs("window.lanvatiaScoreCallBack")
    }

    @Test
    fun recordingIsScoredAndReplayed() {
        // two words, the first half of the recording voiced: pronunciation 50, fluency 100, tone 100
        val score = record(tone(600, 8000) + tone(600, 0), 0, "q1", "good morning", true)
        assertEquals("""window.lanvatiaScoreCallBack({"overall": 75.0}, "q1")""", score)
        val path = Speech.getInstance().soundFilePath
        // The expected length is 44 + 1200 × 32 = 38444 bytes: a 44-byte header plus data scaled
        // by the two 600-length tones.
        assertEquals(44 + 1200 * 32L, File(path).length())
        idle()
        // replay true hands the recorded file's path to a media player.
        assertTrue(played.contains(DataSource.toDataSource(path)))
    }

    @Test
    fun recreatedMainActivityStillScores() {
        // Destroys the first MainActivity and launches a fresh one; stopServer later skips the
        // destroyed controller.
        host.pause().stop().destroy()
        host = launch()
        val score = record(tone(600, 8000), 1, "q2", "good morning", false)
        assertEquals("""window.lanvatiaScoreCallBack({"overall": 100.0}, "q2")""", score)
        idle()
        // With replay false, no source reaches a media player.
        assertTrue(played.isEmpty())
    }

    @Test
    fun uploadSendsTheRecordingsUrlOrNothingOnFailure() {
        record(tone(600, 8000), 0, "q3", "hello", false)
        Util.uploadFile(1, "q3")
        val answer = waitForJs("window.uploadFileCallBack")
        // The uploaded file's URL is the first quoted argument of the callback, followed by the
        // quiz id.
        val url = Regex("""window\.uploadFileCallBack\("(.+)", "q3"\)""").matchEntire(answer)!!.groupValues[1]
        assertTrue(url, url.startsWith(server.url))
        // Fetching the URL from the server must return the recording byte for byte.
        assertArrayEquals(File(Speech.getInstance().soundFilePath).readBytes(), URL(url).readBytes())

        // Cleared so waitForJs cannot return the first upload's callback.
        Cocos2dxJavascriptJavaBridge.clear()
        // Changed only after the first upload, so just the second call fails; stopServer clears
        // the property afterwards.
        System.setProperty("backend.url", "http://127.0.0.1:9") // nothing listens there
        Util.uploadFile(1, "q4")
        // On failure the callback still arrives, with an empty URL.
        assertEquals("""window.uploadFileCallBack("", "q4")""", waitForJs("window.uploadFileCallBack"))
    }

    @Test
    fun permissionsAreCheckedAndRequestedForTheGame() {
        // Code 0 stands for this set of three permissions; code 1 asks only for the camera.
        val audio = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertFalse(Util.checkPermission(0))
        shadowOf(app).grantPermissions(*audio)
        assertTrue(Util.checkPermission(0))
        // Granting the set for code 0 does not satisfy code 1.
        assertFalse(Util.checkPermission(1))

        // the system asks the user, who refuses the camera, then grants the audio set
        Util.getPermission(1)
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), answer(PackageManager.PERMISSION_DENIED))
        // A denial also shows this toast.
        assertEquals("权限被拒绝", ShadowToast.getTextOfLatestToast())
        Util.getPermission(0)
        assertArrayEquals(audio, answer(PackageManager.PERMISSION_GRANTED))
        // Each request gets exactly one callback, carrying its code and the outcome, in request
        // order.
        assertEquals(listOf("window.permissionCallBack(1, false)", "window.permissionCallBack(0, true)"),
            js.filter { it.startsWith("window.permissionCallBack") })
    }

    /** The system's permission screen returns the user's answer to MainActivity; returns what was asked. */
    private fun answer(result: Int): Array<String> {
        // Robolectric records both the permissions asked for and the started request intent, which
        // receiveResult needs to route the answer back.
        val names = shadowOf(main).lastRequestedPermission.requestedPermissions
        // The extras use the platform's keys for a permission result, with the same result for
        // every name.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
        idle()
        return names
    }

    @Test
    fun privacyAndServicePagesOpen() {
        Util.privatePolicy()
        idle()
        // started consumes the recorded start, so the second lookup sees the service page, not the
        // privacy page.
        assertEquals("用户隐私政策", title(started(ProtocolDetailActivity::class.java)))
        Util.userProtocol()
        idle()
        assertEquals("用户服务协议", title(started(ProtocolDetailActivity::class.java)))
    }

    private fun title(page: android.app.Activity) =
        page.findViewById<TextView>(com.privenix.privacy.R.id.tv_toolbar_title).text.toString()

    @Test
    fun gameReadsTheNetworkHostHeadersAndChannel() {
        // With the shadow's default active network the answer is 4G; a Wi-Fi network gives wifi,
        // and no network gives undefine.
        assertEquals("4G", Util.networkStatus())
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals("wifi", Util.networkStatus())
        shadowOf(cm).setActiveNetworkInfo(null)
        assertEquals("undefine", Util.networkStatus())
        assertEquals("product", Util.getHost())
        assertEquals("""{"app-version":"1.0.0"}""", Util.getAppHeaders())
        assertEquals("app", Util.getAppChannel())
    }

    @Test
    fun gameSendsEventsTransparencyAndMiniProgramRequests() {
        val logs = mutableListOf<String>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logs += message }
        }
        // The planted tree collects every logged message and is uprooted in finally, so it cannot
        // outlive this test even if ymEvent throws.
        Timber.plant(tree)
        try {
            Util.ymEvent("lesson_start")
        } finally {
            Timber.uproot(tree)
        }
        assertTrue(logs.toString(), logs.contains("event: lesson_start")) // UmengLogService.event

        val container = main.findViewById<FrameLayout>(R.id.container)
        // true gives the game container a transparent background; false gives it a black one.
        Util.setGLSurfaceView(true)
        assertEquals(Color.TRANSPARENT, (container.background as ColorDrawable).color)
        Util.setGLSurfaceView(false)
        assertEquals(Color.BLACK, (container.background as ColorDrawable).color)

        Util.wexinNavigateToMiniProgram("gh_mini", "pages/index", "{}", 0)
        // Before WeChat is installed, the call only shows a toast.
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        ReportJobsTest.installWeChat(app)
        // Registers the recorder under the authority the SDK queries, so the second call reaches
        // it.
        val weChat = Robolectric.setupContentProvider(WeChat::class.java, "com.tencent.mm.sdk.comm.provider")
        Util.wexinNavigateToMiniProgram("gh_mini", "pages/index", "{}", 0)
        // The first entry is the query's last path segment; the next four are the first four
        // selection arguments.
        assertEquals(listOf("launchWXMiniprogram", "YOUR_WECHAT_APP_ID", "gh_mini", "pages/index", "0"), weChat.queries.single().take(5))
    }

    /** The WeChat app's side: the SDK hands a mini program launch to its provider. */
    class WeChat : ContentProvider() {
        val queries = mutableListOf<List<String?>>()
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? {
            // Null selection arguments leave just the path segment; a null cursor is returned for
            // every query.
            queries += listOf(uri.lastPathSegment) + args.orEmpty()
            return null
        }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
