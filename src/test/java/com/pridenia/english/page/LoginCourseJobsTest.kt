/*
 * Drives the login, course-level and my-courses screens the way the game does: by calling Util
 * entry points and reading the JavaScript the app sends back. ScreensTest supplies the running app
 * and the backend server. enterPhone fills the phone page using the SMS code the server recorded;
 * tests sign in as LILY, who owns course 101, or TOM, who owns none. Each flow waits with waitFor
 * for asynchronous work, then checks the started activity, its views, toasts, dialogs or the
 * latest JS call. The last test swaps CourseService in Koin for a proxy that can fail every call,
 * to check how the view model recovers.
 */
package com.pridenia.english.page

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridenia.english.Util
import com.pridenia.english.main.R
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.page.course.CourseActivity
import com.pridenia.english.page.course.RegisterCourseDialog
import com.pridenia.english.usecase.course.GetCourseListUseCase
import com.pridenia.english.page.login.LoginActivity
import com.pridenia.english.page.mycourse.MyCourseActivity
import com.pridenia.english.page.mycourse.MyCourseViewModel
import com.pridenia.english.page.phonenum.PhoneNumFragment
import com.pridenia.english.page.report.ReportJobsTest
import com.pridenia.english.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.component.get
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.lang.reflect.Proxy

/** Issue 8: login, course level and my courses, from the game's Util calls. */
class LoginCourseJobsTest : ScreensTest() {

    /** Fills in the phone page: asks the stand-in's SMS gateway for a code and enters [code] or the one sent. */
    private fun LoginActivity.enterPhone(phone: String, code: (String) -> String = { it }) {
        findViewById<EditText>(R.id.input_phone_num).setText(phone)
        click(R.id.get_verification_code)
        // The code is sent asynchronously, so the phone's recorded code is awaited before it is
        // read.
        waitFor { server.lastSmsCode(phone) != null }
        // code maps the sent code to the text typed in, so a test can enter a wrong one.
        findViewById<EditText>(R.id.input_verification_code).setText(code(server.lastSmsCode(phone)))
        click(R.id.btn_next)
    }

    @Test
    fun phoneLoginSendsLoginSuccessAfterAWrongCodeShowsTheServersMessage() {
        // The page's prompt sound, an asset, plays in the media player's stand-in.
        DataSource.setFileDescriptorTransform { _, _ -> "asset" }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("asset"), ShadowMediaPlayer.MediaInfo(400, 0))
        Util.phoneLogin()
        val activity = started(LoginActivity::class.java)
        assertEquals("手机号登录", activity.findViewById<TextView>(R.id.title).text)

        // Adds one modulo 1,000,000 and pads to six digits, for example 123456 to 123457 and
        // 999999 to 000000, so the typed code never equals the sent one.
        activity.enterPhone(LILY) { "%06d".format((it.toInt() + 1) % 1_000_000) }
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A refused code keeps the page open for another try.
        assertFalse(activity.isFinishing)

        // Types the code already sent, without asking for a new one.
        activity.findViewById<EditText>(R.id.input_verification_code).setText(server.lastSmsCode(LILY))
        activity.click(R.id.btn_next)
        // Both the page finishing and the loginSuccess call come from the asynchronous login, so
        // they are awaited together.
        waitFor { activity.isFinishing && js.any { it.startsWith("window.loginSuccess(") } }
        // single also fails if loginSuccess was sent more than once.
        val success = js.single { it.startsWith("window.loginSuccess(") }
        assertTrue(success.startsWith("window.loginSuccess({\"enUserInfo\":{"))
        assertTrue(success.contains("\"user_id\":10001"))
    }

    @Test
    fun weChatLoginOfAnUnboundUserBindsAPhoneAndOffersTheCourseLevels() {
        ReportJobsTest.installWeChat(app)
        Util.wechatAuthLogin()
        val activity = started(LoginActivity::class.java)
        assertFalse(activity.isFinishing)

        // WeChat's answer reaches WXEntryActivity the way the SDK delivers it.
        val answer = SendAuth.Resp().apply { code = server.weChatCode("wx-open-new-kid") }
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            // The same token is set as the wx_token_key extra when WXEntryActivity is built below.
            token = "com.tencent.mm.openapi.token"
            bundle = Bundle().also { answer.toBundle(it) }
        })
        // Discards other started intents until the one aimed at WXEntryActivity, which Robolectric
        // then creates so it handles the answer.
        val toEntry = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == WXEntryActivity::class.java.name }
        Robolectric.buildActivity(WXEntryActivity::class.java, toEntry.putExtra("wx_token_key", "com.tencent.mm.openapi.token")).setup()
        waitFor { activity.supportFragmentManager.fragments.any { it is PhoneNumFragment } }
        assertEquals("绑定手机号", activity.findViewById<TextView>(R.id.title).text)

        activity.enterPhone("13900000009")
        // After binding a phone, the course fragment tagged tag_course appears while the login
        // page stays open.
        waitFor { activity.supportFragmentManager.findFragmentByTag("tag_course") != null }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun courseLevelSwitchRegistersALevelAndChoosesIt() {
        logIn(TOM)
        Util.showCourseLevelSwitch()
        val activity = started(CourseActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.course_list)
        waitFor { list.adapter!!.itemCount == 2 }
        // The list is measured and laid out by hand so that its first row exists as a child view.
        list.measure(0, 0)
        list.layout(0, 0, 2000, 1000)
        val button = list.getChildAt(0).findViewById<TextView>(R.id.btn_select_course)
        assertEquals("立即领取", button.text)

        // Taking a level shows RegisterCourseDialog; once dismissed, the screen closes and the
        // game is told to choose the new course 101.
        button.performClick()
        waitFor { (ShadowDialog.getLatestDialog() as? RegisterCourseDialog)?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        waitFor { activity.isFinishing }
        waitFor { js.lastOrNull() == "window.chooseCourse(101)" }
        // Fetching the course list afterwards returns only 101, showing the registration reached
        // the server.
        assertEquals(listOf(101L), get<GetCourseListUseCase>().await(CourseService.CourseListReq(1)).map { it.id })
    }

    @Test
    fun myCoursesListTheUsersCoursesAndFlagTheCurrentOne() {
        logIn(LILY)
        // LILY's own course, 101, is passed as the current one, so its row must show the current
        // flag.
        Util.showMyCourses(101)
        val activity = started(MyCourseActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.my_course_list)
        waitFor { list.adapter!!.itemCount == 1 }
        list.measure(0, 0)
        list.layout(0, 0, 2000, 1000)
        val row = list.getChildAt(0)
        assertEquals("Level 1 Starter A", row.findViewById<TextView>(R.id.title).text)
        assertTrue(row.findViewById<TextView>(R.id.current_flag).isShown)

        row.performClick()
        waitFor { js.lastOrNull() == "window.chooseCourse(101)" }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun myCoursesReloadFromTheFirstPageAfterAPageFailed() {
        logIn(LILY)
        val real = get<CourseService>()
        var offline = false
        // override = true replaces the CourseService singleton; MyCourseViewModel is created only
        // after this swap.
        loadKoinModules(module(override = true) {
            single {
                // Each CourseService call goes through this handler. While offline it returns a
                // failing Single; otherwise it calls the real service with the same arguments.
                // orEmpty covers no-argument methods, whose args array is null.
                Proxy.newProxyInstance(CourseService::class.java.classLoader, arrayOf(CourseService::class.java)) { _, m, a ->
                    if (offline) Single.error<Any>(IOException("offline")) else m.invoke(real, *a.orEmpty())
                } as CourseService
            }
        })
        val vm = MyCourseViewModel()
        vm.getMyCourses()
        waitFor { vm.myCourses.value != null }
        offline = true
        // The call made while offline must end in myCoursesError rather than a list.
        vm.getMyCourses()
        waitFor { vm.myCoursesError.value != null }
        offline = false
        // Back online, the list must restart from the first page, so it holds course 101 once and
        // nothing else.
        vm.getMyCourses()
        waitFor { vm.myCourses.value != null }
        assertEquals(listOf(101L), vm.myCourses.value!!.map { it.id })
    }
}
