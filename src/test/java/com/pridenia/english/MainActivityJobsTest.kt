/*
 * GameHostTest starts a BackendServer on a free port before each test and publishes its URL in the
 * backend.url system property. It also clears the JS evaluations recorded by the bridge and
 * records every source handed to a media player, then tears everything down afterwards. Subclasses
 * launch MainActivity from the manifest's launcher intent and start other activities through it.
 * They advance the main looper with idle, or poll with waitFor until a condition holds.
 * MainActivityJobsTest uses these helpers to check the fragments MainActivity adds, the consent
 * dialogs and the consent they store, the URLs the agreement pages load, and the surface format of
 * AppActivity's game view.
 */
package com.pridenia.english

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.main.R
import com.pridenia.english.page.agreement.AgreementActivity
import com.pridenia.english.page.agreement.AgreementDialog
import com.pridenia.english.page.agreement.AgreementType
import com.pridenia.english.page.agreement.EntranceAgreementActivity
import com.pridenia.english.page.main.AudioFragment
import com.pridenia.english.page.main.MainFragment
import com.pridenia.english.page.main.ScatterFragment
import com.pridenia.english.page.update.UpdateActivity
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.protocol.ProtocolDialog
import org.cocos2dx.lib.Cocos2dxGLSurfaceView
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.cocos2dx.lib.MyCocos2dxFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.backend.BackendServer
import java.time.Duration

/** The game's host as the launcher starts it, against the backend stand-in and the Cocos stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class GameHostTest {
    /**
     * Replaced in every test by startServer, so no server outlives its test.
     */
    protected lateinit var server: BackendServer
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Read afresh from the bridge on each access; it holds whatever the app evaluated since the
     * last clear.
     */
    protected val js: List<String> get() = Cocos2dxJavascriptJavaBridge.evaluated()
    /** What the app handed to a media player. */
    protected val played = mutableListOf<DataSource>()
    /**
     * Every controller launch or start built, kept so stopServer can destroy them.
     */
    private val screens = mutableListOf<ActivityController<*>>()

    @Before
    fun startServer() {
        // Port 0 lets the server choose a free port; its url is read back for the property below.
        server = BackendServer.start(0)
        System.setProperty("backend.url", server.url)
        Cocos2dxJavascriptJavaBridge.clear()
        // Each source the app hands a media player is recorded here, and each reports a duration
        // of 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider { played += it; ShadowMediaPlayer.MediaInfo(1000, 0) }
    }

    @After
    fun stopServer() {
        // Destroyed newest first, skipping controllers a test has already destroyed, such as the
        // host that recreatedMainActivityStillScores tears down itself.
        screens.asReversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Cleared so a URL set by one test, such as the unreachable one in the upload test, does
        // not reach the next.
        System.clearProperty("backend.url")
        server.stop()
    }

    /** The launcher activity of the manifest, started as the system starts it. */
    protected fun launch(): ActivityController<MainActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Checks that the manifest's launcher really is MainActivity before building that class
        // with the launcher intent.
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { screens += it }
    }

    /**
     * setup drives the activity to resumed; idle() then runs the main-looper tasks already due
     * before the activity is returned.
     */
    protected fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().also { screens += it; idle() }.get()

    /** The next screen the app started, which must be of that type. */
    protected open fun <T : Activity> started(type: Class<T>): T {
        // Takes one recorded start off Robolectric's list, so a second call sees a different start
        // or null. A null intent fails the assertion, because its className is then null.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent?.component?.className)
        return start(type, intent)
    }

    /**
     * Advances the paused main looper's clock by millis and runs what falls due; with 0 only tasks
     * already due run.
     */
    protected fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls against a wall-clock limit of 10 s, not looper time.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Each round sleeps 20 ms of real time so other threads can make progress, then advances
        // the looper 50 ms to run what they posted.
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle(50)
        }
    }

    /**
     * Returns the newest evaluation with the prefix, so clear the bridge first when an earlier
     * answer with the same prefix must not count.
     */
    protected fun waitForJs(prefix: String): String {
        waitFor { js.any { it.startsWith(prefix) } }
        return js.last { it.startsWith(prefix) }
    }
}

class MainActivityJobsTest : GameHostTest() {

    @Test
    fun startAddsTheGameThenTheNativeFragmentsAndChecksForUpdates() {
        // updateInfo is static, so it is reset here; otherwise a value left by another test would
        // end the wait below at once.
        UpdateActivity.updateInfo = null
        // The server reports 9.1.0 with code 910 as the latest version.
        server.setLatestVersion("9.1.0", 910)
        val main = launch().get()
        val fm = main.supportFragmentManager
        // Straight after setup the game fragment and its GL view are in place, but the native
        // fragments are not yet.
        assertTrue(fm.findFragmentByTag("MyCocos2dxFragment") is MyCocos2dxFragment)
        assertTrue(main.findViewById<ViewGroup>(R.id.container).getChildAt(0) is Cocos2dxGLSurfaceView)
        assertNull(fm.findFragmentByTag(MainFragment::class.java.name))

        // The three native fragments are expected only after this 2 s advance and the update
        // answer.
        idle(2000)
        waitFor { UpdateActivity.updateInfo != null }
        listOf(MainFragment::class.java, AudioFragment::class.java, ScatterFragment::class.java)
            .forEach { assertTrue(it.name, it.isInstance(fm.findFragmentByTag(it.name))) }
        assertEquals("9.1.0", UpdateActivity.updateInfo!!.version)
        // the game's update check now sees it and opens the update screen
        assertTrue(Util.needUpdateVersion())
        // needUpdateVersion is expected to have started UpdateActivity as a side effect.
        assertEquals(UpdateActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun consentDialogOnFirstStartOnlyUntilAgreed() {
        launch()
        // The cast fails the test if the newest dialog is not the consent dialog.
        val dialog = ShadowDialog.getLatestDialog() as ProtocolDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(com.privenix.privacy.R.id.tv_agree_continue).performClick()
        assertTrue(PrivacyManager.isAgreeProtocol())

        // After agreeing, a second launch must show no further dialog, so the shown-dialog count
        // stays the same.
        val shown = ShadowDialog.getShownDialogs().size
        launch()
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun agreementDialogInMainActivityStoresTheConsent() {
        val main = launch().get()
        val prefs = GlobalContext.get().get<AppDataPrefs>()
        // Read from the Koin-provided prefs object, the same one checked after the confirm click.
        assertFalse(prefs.protocolAccepted)
        AgreementDialog().show(main.supportFragmentManager, "agreement")
        // Runs the queued fragment transaction so the dialog is actually shown before it is looked
        // up.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(com.pridenia.english.R.id.vConfirm).performClick()
        assertTrue(prefs.protocolAccepted)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun agreementScreensShowTheirPagesAndTheEntranceOneStoresTheConsent() {
        val page = start(AgreementActivity::class.java, Intent(app, AgreementActivity::class.java)
            .putExtra("targetType", AgreementType.Service))
        // A targetType of Service loads the user-protocol page.
        assertEquals("https://docs.example/app/html/protocol/UserProtocol.html", loaded(page))
        page.findViewById<View>(com.pridenia.english.R.id.back).performClick()
        assertTrue(page.isFinishing)

        val entrance = start(EntranceAgreementActivity::class.java, Intent(app, EntranceAgreementActivity::class.java)
            .putExtra("type", AgreementType.Privacy))
        // For the Privacy type, tv2 starts selected and the privacy page is loaded.
        assertTrue(entrance.findViewById<TextView>(com.pridenia.english.R.id.tv2).isSelected)
        assertEquals("https://docs.example/app/html/protocol/PrivatePolicy.html", loaded(entrance))
        // Clicking tv1 switches the same WebView to the user-protocol page.
        entrance.findViewById<TextView>(com.pridenia.english.R.id.tv1).performClick()
        idle()
        assertEquals("https://docs.example/app/html/protocol/UserProtocol.html", loaded(entrance))
        entrance.findViewById<TextView>(com.pridenia.english.R.id.tvConfirm).performClick()
        assertTrue(GlobalContext.get().get<AppDataPrefs>().protocolAccepted)
        assertTrue(entrance.isFinishing)
    }

    /**
     * Reads the last URL the shadow WebView was asked to load.
     */
    private fun loaded(activity: Activity) =
        shadowOf(activity.findViewById<WebView>(com.pridenia.english.R.id.web_view)).lastLoadedUrl

    @Test
    fun appActivityShowsTheTranslucentGameView() {
        val activity = start(AppActivity::class.java)
        val view = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as Cocos2dxGLSurfaceView
        // The shadow's fake surface holder records the pixel format the view requested.
        assertEquals(PixelFormat.TRANSLUCENT, shadowOf(view).fakeSurfaceHolder.requestedFormat)
    }
}
