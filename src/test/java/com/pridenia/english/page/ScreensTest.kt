package com.pridenia.english.page

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import com.pridenia.english.GameHostTest
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.page.main.ScatterFragment
import com.pridenia.english.usecase.BaseUseCase2
import com.pridenia.english.usecase.user.GetVerificationCodeUseCase
import com.pridenia.english.usecase.user.LoginByPhoneUseCase
import io.reactivex.disposables.CompositeDisposable
import org.junit.Before
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The app against the backend stand-in, its game host MainActivity running: tests make the game's
 * Util calls and read the JS that reaches the Cocos stand-in.
 */
abstract class ScreensTest : GameHostTest(), KoinComponent {

    @Before
    fun startApp() {
        val main = launch().get()
        // Its native fragments, the router among them, are added once the game has started.
        waitFor { main.supportFragmentManager.findFragmentByTag(ScatterFragment::class.java.name) != null }
    }

    /** The next screen of that type that the app started, launched as the system would. */
    override fun <T : Activity> started(type: Class<T>): T =
        start(type, generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == type.name })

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
