/*
 * Runs the app's use cases as Koin builds them from EnglishApplication's modules, against a
 * BackendServer started for each test on a free port. The server's URL is passed to the app
 * through the `backend.url` system property. The `call` extension runs a use case through execute
 * and pumps the main looper until onSuccess or onError arrives, so `ok` and `fails` can read the
 * outcome synchronously. LocalDataSource is read afterwards to check what each use case stored,
 * and the server's own records (SMS codes, WeChat codes, feedback) supply inputs and checks.
 */
package com.pridenia.english.usecase

import android.os.Environment
import android.os.Looper
import com.pridenia.english.app.EnglishApplication
import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.data.remote.internal.base.NotLoggedInException
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.domain.User
import com.pridenia.english.domain.isGuest
import com.pridenia.english.usecase.course.GetCourseListUseCase
import com.pridenia.english.usecase.course.GetStudyReportUseCase
import com.pridenia.english.usecase.user.BindPhoneNumUseCase
import com.pridenia.english.usecase.user.BindWeChatUseCase
import com.pridenia.english.usecase.user.GetCategoryUseCase
import com.pridenia.english.usecase.user.GetVerificationCodeUseCase
import com.pridenia.english.usecase.user.LoginByPhoneUseCase
import com.pridenia.english.usecase.user.LoginByWeChatUseCase
import com.pridenia.english.usecase.user.LogoutUseCase2
import com.pridenia.english.usecase.user.UpdateUserInfoUseCase
import com.pridenia.english.usecase.user.UserInfoUseCase
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.backend.BackendServer

/** Each use case obtained from Koin as the app's modules wire it, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = EnglishApplication::class) // which starts Koin with the app's modules
class UseCaseJobsTest : KoinComponent {
    private val lily = "13800000001" // seeded, WeChat "wx-open-lily" bound, owns course 101
    private val tom = "13800000002"  // seeded, no WeChat, no course
    private lateinit var server: BackendServer
    /**
     * Looked up from Koin on each read.
     */
    private val local get() = get<LocalDataSource>()

    @Before
    fun setUp() {
        // Port 0 lets the server pick a free port. The property is set before any use case runs in
        // the test.
        server = BackendServer.start(0)
        System.setProperty("backend.url", server.url)
    }

    @After
    fun tearDown() {
        // Cleared, and the server stopped, so the next test starts with a fresh server and
        // address.
        System.clearProperty("backend.url")
        server.stop()
    }

    /** Runs the use case as the pages do and returns what reaches onSuccess or onError. */
    private fun <P, T> BaseUseCase2<P, T>.call(params: P): Result<T> {
        var result: Result<T>? = null
        // Both callbacks only record the outcome into `result`.
        execute(CompositeDisposable(), params, { result = Result.success(it) }, { result = Result.failure(it) })
        val end = System.currentTimeMillis() + 20_000 // the answer is observed on the main looper
        // Each pass sleeps 5 ms so background work can progress, then runs what reached the main
        // looper. After 20000 ms with no answer the loop stops and the `!!` below fails the test.
        while (result == null && System.currentTimeMillis() < end) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result!!
    }

    /**
     * Throws the use case's error, failing the test, if the call did not succeed.
     */
    private fun <P, T> BaseUseCase2<P, T>.ok(params: P): T = call(params).getOrThrow()

    /**
     * The `!!` fails the test if the call succeeded.
     */
    private fun <P, T> BaseUseCase2<P, T>.fails(params: P): Throwable = call(params).exceptionOrNull()!!

    /**
     * The cast fails the test if the error is not an ApiException.
     */
    private fun apiCode(t: Throwable) = (t as ApiException).errorCode

    private fun loginByPhone(phone: String): AccountService.LoginData {
        // A code is requested first so the server has one to hand back through lastSmsCode.
        get<GetVerificationCodeUseCase>().ok(phone)
        return get<LoginByPhoneUseCase>().ok(AccountService.LoginByPhoneReq(phone, server.lastSmsCode(phone)))
    }

    @Test
    fun phoneLoginWithTheSmsCode() {
        get<GetVerificationCodeUseCase>().ok(tom)
        val code = server.lastSmsCode(tom)
        // The wrong code is the real one reversed with "9" appended. Being one digit longer, it
        // can never equal the real code. The server answers 40001 and the stored user stays a
        // guest.
        assertEquals(40001, apiCode(get<LoginByPhoneUseCase>().fails(AccountService.LoginByPhoneReq(tom, code.reversed() + "9"))))
        assertTrue(local.getUser().isGuest())

        val data = get<LoginByPhoneUseCase>().ok(AccountService.LoginByPhoneReq(tom, code))
        assertFalse(data.isWeChatBound) // 21002
        // A successful login stores the key and expiry the server returned.
        assertEquals(data.key, local.getUser().key)
        assertEquals(data.expire, local.getUser().expire)
        // A number of five digits is refused with 40000.
        assertEquals(40000, apiCode(get<GetVerificationCodeUseCase>().fails("12345")))
    }

    @Test
    fun weChatLoginBindPhoneAndBindWeChat() {
        // a new WeChat user gets a bind key (21001) and binds a phone (20000)
        val first = get<LoginByWeChatUseCase>().ok(AccountService.LoginByWeChatReq(server.weChatCode("wx-new")))
        assertFalse(first.isPhoneNumBound)
        // No phone is bound yet, so no user is stored; only `bindKey` is returned, for the bind
        // step.
        assertTrue(local.getUser().isGuest())
        get<GetVerificationCodeUseCase>().ok("13900000009")
        val bound = get<BindPhoneNumUseCase>().ok(
            AccountService.BindPhoneNumReq("13900000009", server.lastSmsCode("13900000009"), first.bindKey!!))
        assertEquals(bound.key, local.getUser().key)
        assertTrue(local.getUser().isWeChatBound)

        // a WeChat user with a phone is logged in at once; a used code is refused
        val code = server.weChatCode("wx-open-lily")
        val lilyData = get<LoginByWeChatUseCase>().ok(AccountService.LoginByWeChatReq(code))
        assertTrue(lilyData.isPhoneNumBound)
        assertEquals(lilyData.key, local.getUser().key)
        // The same WeChat code a second time is refused with 40002.
        assertEquals(40002, apiCode(get<LoginByWeChatUseCase>().fails(AccountService.LoginByWeChatReq(code))))

        // after a phone login, WeChat is bound to the account
        loginByPhone(tom)
        // Binding uses the key stored by the phone login just before.
        val tomData = get<BindWeChatUseCase>().ok(AccountService.BindWeChatReq(server.weChatCode("wx-tom"), local.getUser().key))
        assertTrue(tomData.isWeChatBound)
        assertTrue(local.getUser().isWeChatBound)
    }

    @Test
    fun userInfoUpdateAndLogout() {
        // With only the guest stored, both calls end in NotLoggedInException.
        assertTrue(get<UserInfoUseCase>().fails("") is NotLoggedInException)
        assertTrue(get<UpdateUserInfoUseCase>().fails(AccountService.UpdateUserInfoReq(null, null, "Tim", null, null, 1, null, null)) is NotLoggedInException)

        loginByPhone(tom)
        val info = get<UserInfoUseCase>().ok("")
        assertEquals("Tom", info.childName)
        assertEquals(10002L, local.getUser().userId)
        assertEquals(tom, local.getUser().cellphone)

        val updated = get<UpdateUserInfoUseCase>().ok(
            AccountService.UpdateUserInfoReq("", "2018-09-02", "Tim", "", "", 1, "", null))
        assertEquals("Tim", updated.childName)
        assertEquals("Tim", local.getUser().childName)
        assertEquals("2018-09-02", local.getUser().birthday)

        get<LogoutUseCase2>().ok(null)
        assertTrue(local.getUser().isGuest())

        // a key the server no longer knows: 40003, on which the login page starts over
        local.forceSetUser(User.GUEST.copy(key = "expired"))
        // The stored key is not one the server issued, so the user info call fails with the
        // token-expired code.
        assertEquals(ApiException.CODE_TOKEN_EXPIRED, apiCode(get<UserInfoUseCase>().fails("")))
    }

    @Test
    fun coursesAndRegistration() {
        // The list for 0 has five courses without login; after login, the list for 1 is empty for
        // this account.
        assertEquals(5, get<GetCourseListUseCase>().ok(CourseService.CourseListReq(0)).size)
        loginByPhone(tom)
        assertTrue(get<GetCourseListUseCase>().ok(CourseService.CourseListReq(1)).isEmpty())

        val shareChar = get<GetCategoryUseCase>().ok(1)
        // Takes the course id paired with the category result and gives back a pair whose first
        // part is the term used to register.
        val (term, _) = get<GetCategoryGroupUseCase>().ok(102L to shareChar)
        // Registering returns 9002 from the server, and course 102 then appears in the list for 1.
        assertEquals(9002L, get<RegisterCourseUseCase>().ok(tom to term))
        assertEquals(listOf(102L), get<GetCourseListUseCase>().ok(CourseService.CourseListReq(1)).map { it.id })

        // An unknown course id (999) fails with IllegalStateException rather than an ApiException.
        assertTrue(get<GetCategoryGroupUseCase>().fails(999L to shareChar) is IllegalStateException)
        // Category 9 is refused by the server with 40004.
        assertEquals(40004, apiCode(get<GetCategoryUseCase>().fails(9)))
    }

    @Test
    fun studyReportAndPoster() {
        assertTrue(get<GetStudyReportUseCase>().fails(GetStudyReportUseCase.Param(101, 10101, 0)) is NotLoggedInException)
        loginByPhone(lily)
        get<UserInfoUseCase>().ok("")
        val report = get<GetStudyReportUseCase>().ok(GetStudyReportUseCase.Param(101, 10101, 0)) // uid 0: own
        assertEquals(6, report.wordNum)

        // One text block built from the report's username, to be drawn on the report's background.
        val block = CommonService.AssembleBlock(report.username!!, 1, CommonService.AssemblePosition(20, 20, 200, 40), 24, "#000000")
        val url = get<AssemblePosterUseCase>().ok(
            CommonService.AssemblePoster(report.background!!, CommonService.AssembleConfig("report", listOf(block))))
        val png = File(get<DownloadFileUseCase>().ok(DownloadFileUseCase.Param(DownloadFileUseCase.Type.IMAGE, url)))
        // The downloaded image lands in the app's external Downloads folder.
        assertEquals(png.parentFile, RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
        // A PNG file starts with one signature byte followed by the letters "PNG", so bytes 1 to 3
        // are checked.
        assertEquals("PNG", String(png.readBytes(), 1, 3))
        // code other than 200: ApiException
        assertEquals(400, apiCode(get<AssemblePosterUseCase>().fails(
            CommonService.AssemblePoster(server.url + "/none.png", CommonService.AssembleConfig("report", listOf(block))))))
    }

    @Test
    fun uploadFeedbackAndRemoteJson() {
        val dir = RuntimeEnvironment.getApplication().cacheDir
        val photo = File(dir, "photo.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // A four-byte file is enough: fetching the uploaded URL back must return the same bytes.
        val uploaded = get<UploadFileUseCase>().ok(photo.path).data!!.url!!
        assertArrayEquals(photo.readBytes(), get<GetStringUseCase>().ok(uploaded).toByteArray())
        // An empty file is refused, and the message carries the expected error text.
        assertTrue(get<UploadFileUseCase>().fails(File(dir, "empty.png").apply { writeBytes(ByteArray(0)) }.path).message!!.contains("图片错误"))

        assertTrue(get<FeedbackUseCase>().fails(FeedbackUseCase.Params("好用", emptyList())) is NotLoggedInException)
        loginByPhone(tom)
        get<FeedbackUseCase>().ok(FeedbackUseCase.Params("好用", listOf(photo.path)))
        // `single()` also asserts that exactly one feedback reached the server.
        val feedback = server.feedbacks().single()
        assertEquals("好用", feedback.get("content").asString)
        // The one photo path given becomes one uploaded image in the feedback.
        assertEquals(1, feedback.getAsJsonArray("images").size())

        // the game's remote JSON, on whatever host it names
        assertTrue(get<GetStringUseCase>().ok("https://cdn.game.example/game/remote/words.json").contains("apple"))
    }

    @Test
    fun updateCheckAndApkDownload() {
        val info = get<CheckUpdateUseCase>().ok(Any())
        assertEquals("1.0.0", info.version)
        // The download URL comes from the update check itself.
        val apk = File(get<DownloadApkUseCase>().ok(info.downloadUrl!!))
        assertTrue(apk.name.endsWith(".apk"))
        // An apk is a zip archive, so its first two bytes are "PK".
        assertEquals("PK", String(apk.readBytes(), 0, 2))
    }
}
