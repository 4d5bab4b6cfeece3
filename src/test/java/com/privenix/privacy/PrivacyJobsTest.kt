/*
 * Exercises the privacy module through PrivacyManager the way a host app calls it, on a plain
 * Application, against a BackendServer whose URL is passed in the `backend.url` property. Each
 * test first runs init as the app would at start. Screens are reached by reading the next started
 * activity's intent and building that activity with Robolectric. Results that arrive later are
 * awaited by polling while idling the main looper. Account deletion needs a real key, so those
 * tests log in directly over OkHttp against the server's endpoints.
 */
package com.privenix.privacy

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.privenix.privacy.config.AppConfig
import com.privenix.privacy.logout.PrivacyLogoutActivity
import com.privenix.privacy.permission.detail.PermissionDetailActivity
import com.privenix.privacy.permission.list.PermissionListActivity
import com.privenix.privacy.protocol.ProtocolDetailActivity
import com.privenix.privacy.protocol.ProtocolDialog
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAppTask
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.backend.BackendServer

/** The privacy module's jobs, from the calls the app makes, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrivacyJobsTest {

    private lateinit var server: BackendServer
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val updateUrl = "https://static.example" + BackendServer.PROTOCOL_UPDATE_PATH

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        System.setProperty("backend.url", server.url)
        startApp()
    }

    @After
    fun tearDown() {
        System.clearProperty("backend.url")
        server.stop()
    }

    /** What the Application does at every start. */
    private fun startApp() = PrivacyManager.init(app, AppConfig(11, "English", updateUrl), isDebug = true)

    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Takes the next started intent, asserts its target class, then builds and sets up that
     * activity from the same intent so its extras reach it. If nothing was started, the class name
     * is null and the assertion fails.
     */
    private fun <T : Activity> next(type: Class<T>): ActivityController<T> {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup()
    }

    private fun waitFor(condition: () -> Boolean) {
        // Polls every 20 ms for up to 10000 ms and fails with "timed out" after that. Each pass
        // runs work posted back to the main looper.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Shows the consent dialog on a fresh host and presses agree.
     */
    private fun agree() = ProtocolDialog(host()).apply { show() }.findViewById<TextView>(R.id.tv_agree_continue).performClick()

    /**
     * The WebView is the first child of its container.
     */
    private fun web(container: android.view.ViewGroup) = container.getChildAt(0) as WebView

    @Test
    fun consentDialogStoresAgreementAndItsLinksOpenTheProtocolPages() {
        assertFalse(PrivacyManager.isAgreeProtocol())
        val dialog = ProtocolDialog(host()).apply { show() }
        val intro = dialog.findViewById<TextView>(R.id.tv_protocol_introduce).text as Spanned
        // The intro text must hold exactly these two clickable spans, in this order.
        val spans = intro.getSpans(0, intro.length, ClickableSpan::class.java)
        assertEquals(listOf("《用户服务协议》", "《用户隐私政策》"),
            spans.map { intro.subSequence(intro.getSpanStart(it), intro.getSpanEnd(it)).toString() })
        // The second span opens the protocol detail page for the privacy policy.
        spans[1].onClick(dialog.findViewById(R.id.tv_protocol_introduce))
        val page = next(ProtocolDetailActivity::class.java).get()
        assertEquals("用户隐私政策", page.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())

        dialog.findViewById<TextView>(R.id.tv_agree_continue).performClick()
        // Agreeing closes the dialog; init runs again below to show the agreement survives a new
        // start.
        assertFalse(dialog.isShowing)
        startApp()
        assertTrue(PrivacyManager.isAgreeProtocol())
    }

    @Test
    fun exitInConsentDialogClosesTheAppTasks() {
        // A ShadowAppTask is registered with the ActivityManager so the exit button has a task to
        // finish and remove.
        val task = ShadowAppTask.newInstance()
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setAppTasks(listOf(task))
        val dialog = ProtocolDialog(host()).apply { show() }
        dialog.findViewById<TextView>(R.id.tv_exit_app).performClick()
        assertTrue(shadowOf(task).isFinishedAndRemoved)
        assertFalse(PrivacyManager.isAgreeProtocol())
    }

    @Test
    fun protocolPageLoadsTheRemotePageAndFallsBackToTheAsset() {
        PrivacyManager.onOpenServiceProtocol(host())
        val page = next(ProtocolDetailActivity::class.java).get()
        assertEquals("用户服务协议", page.findViewById<TextView>(R.id.tv_toolbar_title).text.toString())
        val webView = web(page.binding.protocolWebContainer)
        // The remote page URL carries a `timestamp` query parameter.
        assertTrue(webView.url!!.startsWith("https://docs.example/app/html/protocol/HXXUserProtocol.html?timestamp="))
        val remote = webView.url
        // Request objects that differ only in whether they are for the main frame.
        fun request(mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(webView.url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val hostNotFound = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "host lookup"
        }
        // A failing image or script of the page keeps the page; only the page itself falls back.
        shadowOf(webView).webViewClient.onReceivedError(webView, request(false), hostNotFound)
        assertEquals(remote, webView.url)
        shadowOf(webView).webViewClient.onReceivedError(webView, request(true), hostNotFound)
        // The main-frame error swaps in the bundled asset page.
        assertEquals("file:///android_asset/privacy/service.html", webView.url)
    }

    @Test
    fun protocolUpdateFromServerAsksForAgreementAgain() {
        agree()
        // After new versions are set on the server, the check clears the stored agreement once its
        // answer arrives. The newest policy URL then comes from the server.
        server.setProtocolVersions("1.0", "1.1")
        PrivacyManager.getUpdateProtocolInfo()
        waitFor { !PrivacyManager.isAgreeProtocol() }
        assertEquals(server.url + "/app/html/protocol/HXXPrivatePolicy.html", PrivacyManager.getNewestPrivacyProtocolUrl(""))
        // Agreed again: a second check within ten minutes is not sent, an unchanged version keeps it.
        agree()
        server.setProtocolVersions("1.0", "1.2")
        PrivacyManager.getUpdateProtocolInfo()
        // A skipped check gives nothing to wait for, so a fixed 300 ms and a looper idle let any
        // answer arrive before the agreement is read.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(PrivacyManager.isAgreeProtocol())
    }

    @Test
    fun permissionListShowsRequestedGroupsAndOpensDetailAndSettings() {
        PrivacyManager.onOpenPermission(host(), "key")
        val list = next(PermissionListActivity::class.java)
        val rv = list.get().findViewById<RecyclerView>(R.id.rv_permission)
        // Rows exist only once the adapter has items, which arrive after the activity is set up.
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        // The row is found by its hint text, which contains the app name "English" passed to init.
        fun cameraRow() = rv.children().first { it.text(R.id.tv_allow_permission_hint) == "允许English访问相机权限" }
        assertEquals("去设置", cameraRow().text(R.id.tv_permission_state))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Pausing and resuming makes the list read the permission state again, turning the row to
        // allowed.
        list.pause().resume()
        assertEquals("已允许", cameraRow().text(R.id.tv_permission_state))

        cameraRow().performClick()
        val detail = next(PermissionDetailActivity::class.java).get()
        assertEquals("为什么需要相机权限？", detail.findViewById<TextView>(R.id.tv_use_permission_hint).text.toString())
        detail.findViewById<TextView>(R.id.tv_go_permission_setting).performClick()
        val settings = shadowOf(app).nextStartedActivity
        // The settings button opens the system details page for this app's package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }

    @Test
    fun permissionGroupsFollowTheManifestWithAlbumBeforeStorage() {
        // Replaces the manifest's requested permissions. The list then has three rows: album
        // before storage, both location permissions in one row, and no row for INTERNET.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).requestedPermissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET
        )
        PrivacyManager.onOpenPermission(host(), "key")
        val rv = next(PermissionListActivity::class.java).get().findViewById<RecyclerView>(R.id.rv_permission)
        waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("实现相册中图片或视频的取用与上传", "实现您图片或视频的取用与上传", "根据您的位置匹配学习伙伴"),
            rv.children().map { it.text(R.id.tv_permission_function) })
    }

    @Test
    fun privacyLogoutRequestsDeletionAndTheAccountIsThenRefused() {
        // Logs in over HTTP to get a key the deletion request can use.
        val key = login("13800000002").getAsJsonObject("data").get("key").asString
        var loggedOut = 0
        PrivacyManager.registerPrivacyLogout(object : PrivacyManager.OnPrivacyLogoutListener {
            override fun onLogout() { loggedOut++ }
        })
        val controller = openLogoutPage(key)
        val page = controller.get()
        assertTrue(web(page.binding.logoutWebContainer).url!!.startsWith("https://static.example/app/protocol/freeze/logout.html?timestamp="))
        page.freezeAccount()
        // The listener must fire exactly once; the toast and the closed dialog follow.
        waitFor { loggedOut == 1 }
        assertEquals("申请注销成功，English工作人员将在7日内联系您", ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // A rotation recreates the screen on the same view model: no second logout or toast.
        val toasts = ShadowToast.shownToastCount()
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, loggedOut)
        assertEquals(toasts, ShadowToast.shownToastCount())
        // The server now refuses login for this number with the deleted-account message.
        assertEquals("用户已注销", login("13800000002").get("msg").asString)
    }

    @Test
    fun privacyLogoutFailures() {
        var loggedOut = 0
        PrivacyManager.registerPrivacyLogout(object : PrivacyManager.OnPrivacyLogoutListener {
            override fun onLogout() { loggedOut++ }
        })
        val page = openLogoutPage("expired").get()
        // Another page loaded in the view may not trigger the request.
        web(page.binding.logoutWebContainer).loadUrl("https://static.example/other.html")
        page.freezeAccount()
        shadowOf(Looper.getMainLooper()).idle()
        // No request was made, so no toast was shown at all.
        assertEquals(null, ShadowToast.getTextOfLatestToast())

        // With the logout page loaded, the request is sent, and the unknown key gets the
        // login-expired toast.
        web(page.binding.logoutWebContainer).loadUrl("https://static.example/app/protocol/freeze/logout.html")
        page.freezeAccount()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast())

        // With the server stopped the request fails outright, giving the generic failure toast. In
        // none of the three cases does the listener fire.
        server.stop()
        page.freezeAccount()
        waitFor { ShadowToast.getTextOfLatestToast() == "申请注销失败" }
        assertEquals(0, loggedOut)
    }

    /**
     * Reaches the logout page as a user does: open the permission list with the key, then click
     * its logout entry.
     */
    private fun openLogoutPage(key: String): ActivityController<PrivacyLogoutActivity> {
        PrivacyManager.onOpenPermission(host(), key)
        next(PermissionListActivity::class.java).get().findViewById<android.view.View>(R.id.clPrivacyLogout).performClick()
        return next(PrivacyLogoutActivity::class.java)
    }

    private fun RecyclerView.children(): List<android.view.View> {
        // measure(0, 0) passes UNSPECIFIED specs of size 0. Laying out at 1000 px wide and the
        // measured height makes the RecyclerView create its visible child views.
        measure(0, 0)
        layout(0, 0, 1000, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }

    private fun android.view.View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun post(path: String, json: String): JsonObject {
        val request = Request.Builder().url(server.url + path).post(json.toRequestBody("application/json".toMediaType())).build()
        // `use` closes the response; `body!!` fails if the response has no body.
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    }

    private fun login(phone: String): JsonObject {
        post("/api/v1.0/user/verification", """{"cellphone":"$phone"}""")
        // Logs in with the last SMS code the server recorded for this number.
        return post("/msauth/login", """{"cellphone":"$phone","kind":11,"app":"english","sms_code":"${server.lastSmsCode(phone)}"}""")
    }
}
