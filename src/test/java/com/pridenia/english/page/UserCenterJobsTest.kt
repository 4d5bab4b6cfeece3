/*
 * Opens the user centre as LILY through Util.userCenter before each test and checks profile edits,
 * settings and feedback. Profile edits go through dialogs confirmed with dialog_positive. The test
 * checks each EntryView's right-hand text and the modifyUserInfo JavaScript sent to the game.
 * Settings covers the version, cache size and clearing, the activities started for agreements,
 * permissions and update, and log-out sending loginFail. Feedback checks that too-short text is
 * refused and that text with two picked photos reaches the server.
 */
package com.pridenia.english.page

import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.pridenia.english.Util
import com.pridenia.english.main.R
import com.pridenia.english.page.usercenter.EntryView
import com.pridenia.english.page.usercenter.PictureView
import com.pridenia.english.page.usercenter.UserCenterActivity
import com.pridenia.english.page.update.UpdateActivity
import com.pridenia.english.widget.CommonLoadingDialog
import com.privenix.privacy.permission.list.PermissionListActivity
import com.privenix.privacy.protocol.ProtocolDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Issue 9: the user centre's profile, settings and feedback, from the game's Util.userCenter(). */
class UserCenterJobsTest : ScreensTest() {

    private lateinit var activity: UserCenterActivity

    @Before
    fun openUserCenter() {
        logIn(LILY)
        Util.userCenter()
        activity = started(UserCenterActivity::class.java)
        // The name arrives from the server asynchronously; waiting for it ensures the profile has
        // loaded before any test clicks.
        waitFor { activity.findViewById<TextView>(R.id.name).text == "Lily" }
        assertEquals("学号：880001", activity.findViewById<TextView>(R.id.student_id).text)
    }

    /**
     * The value an EntryView row shows on its right side, in its tvRight view.
     */
    private fun right(id: Int) = activity.findViewById<EntryView>(id).findViewById<TextView>(R.id.tvRight).text.toString()

    private fun dialogOk() {
        // Confirms whichever dialog opened last, so it must follow the click that opened the
        // intended dialog.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_positive).performClick()
    }

    /**
     * Robolectric hands out each started intent once, so every call must pair with exactly one
     * click that starts an activity.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun profileChangesReachTheServerAndCocos() {
        activity.click(R.id.avatar)
        assertEquals("Lily", right(R.id.vName))

        activity.click(R.id.vName)
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.child_name_input).setText("Lulu")
        dialogOk()
        waitFor { right(R.id.vName) == "Lulu" }
        activity.click(R.id.vGender)
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.male_region).performClick()
        dialogOk()
        waitFor { right(R.id.vGender) == "男" }
        activity.click(R.id.vBirthday)
        // DatePicker months are zero-based, so (2016, 0, 2) is 2 January 2016. It is shown as
        // 2016年01月02日 and sent to the game as 2016-01-02.
        ShadowDialog.getLatestDialog().findViewById<DatePicker>(R.id.date_picker).updateDate(2016, 0, 2)
        dialogOk()
        waitFor { right(R.id.vBirthday) == "2016年01月02日" }
        // Every edit sends modifyUserInfo; waiting for the birthday means the last call carries
        // all three edits checked below.
        waitFor { js.last().contains("\"birthday\":\"2016-01-02\"") }
        assertTrue(js.last().startsWith("window.modifyUserInfo({\"enUserInfo\":{"))
        assertTrue(js.last().contains("\"cellphone\":\"$LILY\",\"child_nn\":\"Lulu\""))
        assertTrue(js.last().contains("\"gender\":1"))

        activity.click(R.id.vAvatar)
        ShadowDialog.getLatestDialog().findViewById<TextView>(hx.infrastructure.R.id.tv_select_image).performClick()
        // Answers the picker opened from tv_select_image before confirming with ok.
        pickImage(activity)
        activity.click(R.id.ok)
        waitFor { ShadowToast.getTextOfLatestToast() == "设置头像成功" }
        // The uploaded avatar's URL points at the test server, so it must no longer name
        // default.png.
        waitFor { js.last().contains("\"avatar_url\":\"${server.url}/") }
        assertTrue(js.last().contains("\"avatar_url\":\"${server.url}/"))
        assertFalse(js.last().contains("default.png"))
    }

    @Test
    fun settingsShowVersionClearCacheOpenPagesCheckUpdateAndLogOut() {
        // 300 × 1024 = 307200 bytes, about 0.29 MiB, which the settings row shows rounded as 0.3M.
        val junk = File(app.externalCacheDir, "junk").apply { writeBytes(ByteArray(300 * 1024)) }
        activity.click(R.id.vSettings)
        assertEquals("V1.0.0", right(R.id.update))
        assertEquals("0.3M", right(R.id.clear_cache))

        activity.click(R.id.clear_cache)
        // Clearing happens only on the confirm dialog's OK, and it deletes the file itself, not
        // just the shown figure.
        dialogOk()
        assertFalse(junk.exists())
        assertEquals("0.0M", right(R.id.clear_cache))
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast())

        // Each click here is followed by one nextStarted, which both checks and uses up that
        // intent.
        activity.click(R.id.agreement_service)
        assertEquals(ProtocolDetailActivity::class.java.name, nextStarted())
        activity.click(R.id.agreement_privacy)
        assertEquals(ProtocolDetailActivity::class.java.name, nextStarted())
        activity.click(R.id.permissions)
        assertEquals(PermissionListActivity::class.java.name, nextStarted())
        activity.click(R.id.update)
        assertEquals(UpdateActivity::class.java.name, nextStarted())

        // Log-out asks for confirmation, then closes the user centre and tells the game with
        // loginFail.
        activity.click(R.id.log_out)
        dialogOk()
        waitFor { activity.isFinishing }
        waitFor { js.last() == "window.loginFail()" }
    }

    @Test
    fun feedbackWithTextAndPhotosReachesTheServerAndTooShortIsRefused() {
        activity.click(R.id.vFeedback)
        activity.findViewById<EditText>(R.id.content).setText("太短")
        activity.click(R.id.vSubmit)
        assertEquals("亲，问题描述不能为空", ShadowToast.getTextOfLatestToast())
        // The refusal comes before any loading dialog is shown.
        assertFalse(ShadowDialog.getShownDialogs().any { it is CommonLoadingDialog && it.isShowing })

        // Each PictureView's vImg opens the picker that pickImage then answers.
        activity.findViewById<PictureView>(R.id.vImg1).findViewById<android.view.View>(R.id.vImg).performClick()
        pickImage(activity)
        activity.findViewById<PictureView>(R.id.vImg2).findViewById<android.view.View>(R.id.vImg).performClick()
        pickImage(activity)
        activity.findViewById<EditText>(R.id.content).setText("希望多一些儿歌课程")
        activity.click(R.id.vSubmit)
        waitFor { ShadowToast.getTextOfLatestToast() == "提交成功，感谢您的反馈" }
        // single fails unless exactly one feedback reached the server, so the refused attempt must
        // have sent nothing.
        val feedback = server.feedbacks().single()
        assertEquals("希望多一些儿歌课程", feedback.get("content").asString)
        assertEquals(2, feedback.getAsJsonArray("images").size())
    }
}
