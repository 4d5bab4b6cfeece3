/*
 * Opens the study report the game requests through Util.studyReportInfo and checks the page URL
 * ReportActivity loads, the WeChat share request and the copied link. openReport logs in and
 * fetches user info so the stored user id can appear as `uid` in the page URL. It then feeds bad
 * and good report JSON and waits on the activity's private `days` field, so sharing starts only
 * after the day count has arrived. The companion helpers fake an installed WeChat package and read
 * back the request the SDK sent to it; SharePosterJobsTest reuses both.
 */
package com.pridenia.english.page.report

import android.app.Application
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.pridenia.english.Util
import com.pridenia.english.main.R
import com.pridenia.english.page.ScreensTest
import com.pridenia.english.usecase.user.UserInfoUseCase
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Issue 10: the study report opened by the game, shared to WeChat and copied. */
class ReportJobsTest : ScreensTest() {

    private fun openReport(): ReportActivity {
        logIn(LILY)
        get<UserInfoUseCase>().await("") // as the app does after login: stores the user id
        listOf(null, "", "{").forEach { Util.studyReportInfo(it) } // no report, no crash
        Util.studyReportInfo("{\"courseId\":101,\"lessonId\":10101}")
        // Drains the main looper so work queued by the report call has run before the activity is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = started(ReportActivity::class.java)
        val days = ReportActivity::class.java.getDeclaredField("days").apply { isAccessible = true }
        // `days` is private and read reflectively. The wait ends once it is positive, which the
        // title pattern below also needs: a day count of 1 or more with no leading zero.
        waitFor { days.getInt(activity) > 0 }
        return activity
    }

    /**
     * Clicks share, then the option with the given id in the dialog just shown; the id picks the
     * target.
     */
    private fun ReportActivity.share(choice: Int) {
        click(R.id.share)
        ShadowDialog.getLatestDialog().findViewById<View>(choice).performClick()
    }

    @Test
    fun reportOpensOnItsPageAndSharesTheDaysToAWeChatFriend() {
        installWeChat(app)
        val activity = openReport()
        val page = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        // The page URL carries the course and lesson from the JSON plus the uid stored by the user
        // info call, 10001 for this user.
        assertTrue(page, page.endsWith("/english-study-report.html?courseId=101&lessonId=10101&uid=10001"))

        activity.share(R.id.share_friend)
        val req = sentToWeChat(app)
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        // The shared link is the loaded page URL with `&command=1` appended.
        assertEquals("$page&command=1", (req.message.mediaObject as WXWebpageObject).webpageUrl)
        assertTrue(req.message.title, Regex("Lily已在乐乐英语学习了[1-9]\\d*天").matches(req.message.title))
    }

    @Test
    fun copyLinkFillsTheClipboard() {
        val activity = openReport()
        activity.share(R.id.share_copy_link)
        val page = shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        val clip = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!
        // Copying puts the same `&command=1` link as the first clip item.
        assertEquals("$page&command=1", clip.getItemAt(0).text)
    }

    companion object {
        /** WeChat counts as installed when a package of its name carries its signature. */
        fun installWeChat(app: Application) {
            // Reads the SDK's private signature constant reflectively, so the fake package carries
            // exactly the signature the SDK looks for.
            val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
            shadowOf(app.packageManager).installPackage(PackageInfo().apply {
                packageName = "com.tencent.mm"
                @Suppress("DEPRECATION")
                signatures = arrayOf(Signature(signature))
            })
        }

        /** The share request the SDK handed to the WeChat app. */
        fun sentToWeChat(app: Application): SendMessageToWX.Req {
            var intent: Intent? = shadowOf(app).nextStartedActivity
            // Skips started activities of other packages. If no WeChat activity was started,
            // `intent` ends null and the `!!` below fails the test.
            while (intent != null && intent.component?.packageName != "com.tencent.mm") intent = shadowOf(app).nextStartedActivity
            // The request is rebuilt from the extras the SDK put into the intent.
            return SendMessageToWX.Req(intent!!.extras)
        }
    }
}
