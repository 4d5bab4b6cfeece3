package com.pridenia.english.page

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.pridenia.english.MainActivity
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.page.main.ScatterFragment
import com.pridenia.english.usecase.BaseUseCase2
import com.pridenia.english.usecase.user.GetVerificationCodeUseCase
import com.pridenia.english.usecase.user.LoginByPhoneUseCase
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.backend.BackendServer
import java.io.File
import java.time.Duration

/**
 * The app against the backend stand-in, its game host MainActivity running: tests make the game's
 * Util calls and read the JS that reaches the Cocos stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ScreensTest : KoinComponent {

    protected lateinit var server: BackendServer
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val js: List<String> get() = Cocos2dxJavascriptJavaBridge.evaluated()
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startApp() {
        server = BackendServer.start(0)
        System.setProperty("backend.url", server.url)
        Cocos2dxJavascriptJavaBridge.clear()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get()
        // Its native fragments, the router among them, are added once the game has started.
        waitFor { main.supportFragmentManager.findFragmentByTag(ScatterFragment::class.java.name) != null }
    }

    @After
    fun stopApp() {
        // Destroyed screens leave the event bus, which outlives each test's app.
        screens.asReversed().forEach { it.pause().stop().destroy() }
        System.clearProperty("backend.url")
        server.stop()
    }

    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** The next screen of that type that the app started, launched as the system would. */
    protected fun <T : Activity> started(type: Class<T>): T {
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name }
        return Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()
    }

    /** Runs a use case as the screens do and waits for its answer. */
    protected fun <P, T> BaseUseCase2<P, T>.await(params: P): T {
        var result: Result<T>? = null
        execute(CompositeDisposable(), params, { result = Result.success(it) }, { result = Result.failure(it) })
        waitFor { result != null }
        return result!!.getOrThrow()
    }

    protected fun logIn(phone: String) {
        get<GetVerificationCodeUseCase>().await(phone)
        get<LoginByPhoneUseCase>().await(AccountService.LoginByPhoneReq(phone, server.lastSmsCode(phone)))
    }

    protected fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the image picker that the last click opened with a small PNG. */
    protected fun pickImage(activity: Activity) {
        val png = File(app.filesDir, "pick${System.nanoTime()}.png").apply {
            writeBytes(android.util.Base64.decode(PNG, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        const val LILY = "13800000001" // bound to WeChat, owns course 101
        const val TOM = "13800000002" // owns no course
        private const val PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg=="
    }
}
