/*
 * Walks the poster flow end to end. The report's share dialog opens SharePosterActivity, which
 * gets a poster URL from the test server and shows the image. Sharing sends the image to WeChat as
 * bytes, and downloading saves a jpg under the app's Pictures folder. Each step waits on an
 * observable result (a private field, a drawable, a started activity, a toast) before the next
 * click, because these results arrive after the click that starts them.
 */
package com.pridenia.english.page.share

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import com.pridenia.english.Util
import com.pridenia.english.ext.md5
import com.pridenia.english.main.R
import com.pridenia.english.page.ScreensTest
import com.pridenia.english.usecase.user.UserInfoUseCase
import com.pridenia.english.page.report.ReportActivity
import com.pridenia.english.page.report.ReportJobsTest.Companion.installWeChat
import com.pridenia.english.page.report.ReportJobsTest.Companion.sentToWeChat
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 10: the poster drawn by the stand-in, shown, shared as an image and saved. */
class SharePosterJobsTest : ScreensTest() {

    @Test
    fun posterIsShownSharedAsAnImageAndSavedToPictures() {
        logIn(LILY)
        get<UserInfoUseCase>().await("") // as the app does after login: stores the user id
        installWeChat(app)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        Util.studyReportInfo("{\"courseId\":101,\"lessonId\":10101}")
        shadowOf(Looper.getMainLooper()).idle()
        val report = started(ReportActivity::class.java)
        report.click(R.id.share)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_poster).performClick()
        val activity = started(SharePosterActivity::class.java)
        // `posterImageUrl` is private; a non-null value marks the poster as ready and gives its
        // address.
        val posterUrl = SharePosterActivity::class.java.getDeclaredField("posterImageUrl").apply { isAccessible = true }
        waitFor { posterUrl.get(activity) != null }
        val url = posterUrl.get(activity) as String
        // The poster must come from the test server, not from another host.
        assertTrue(url.startsWith(server.url))
        waitFor { activity.findViewById<ImageView>(R.id.poster).drawable != null }

        activity.click(R.id.share)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_friend).performClick()
        // Waits until some activity has been started; sentToWeChat then skips to the one sent to
        // WeChat.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        val shared = sentToWeChat(app).message.mediaObject as WXImageObject
        // An image share carries the picture itself as bytes, so a non-empty array shows the file
        // was read.
        assertTrue(shared.imageData.isNotEmpty())

        activity.click(R.id.share)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_download).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "下载成功" }
        // The file name is `english_poster_` plus the md5 of the poster URL, under `hx/` in
        // Pictures. A length above zero shows bytes were written.
        assertTrue(File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "hx/english_poster_${url.md5()}.jpg").length() > 0)
    }
}
