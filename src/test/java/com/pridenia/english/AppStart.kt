package com.pridenia.english

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import standin.backend.BackendServer
import java.time.Duration

/**
 * The start command (tools/start.sh): Robolectric, the app's host here, creates the Application
 * from the manifest and launches the launcher activity against the backend stand-in. Each line of
 * standard input is one call of a `Util` static method, as the game makes it, e.g.
 * `phoneLogin()` or `getRemoteJson("http://127.0.0.1:8765/game/remote/config.json")`. The screen's
 * texts are printed whenever they change; the Cocos stand-in prints the game's JS (`JS> ...`).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    companion object {
        private lateinit var server: BackendServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = BackendServer.start(Integer.getInteger("backend.port", 0))
            server.setSmsLog(System.out)
            System.setProperty("backend.url", server.url)
            println("backend: ${server.url}")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }

    private var lastScreen = ""

    @Test
    fun run() {
        // The host's media player plays every source for 3 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        settle(3000)
        System.`in`.bufferedReader().forEachLine { line ->
            if (line.isNotBlank()) {
                println("> $line")
                try {
                    call(line.trim())
                } catch (e: Exception) {
                    println("error: ${e.cause ?: e}")
                }
                settle(1500)
            }
        }
    }

    /** Runs `name(arg, ...)` on Util, the arguments as JSON literals converted to its parameters. */
    private fun call(line: String) {
        val name = line.substringBefore('(').trim()
        val args = JsonParser.parseString("[" + line.substringAfter('(').substringBeforeLast(')') + "]").asJsonArray
        val method = Util::class.java.methods.first { it.name == name && it.parameterCount == args.size() }
        val values = method.parameterTypes.mapIndexed { i, type ->
            val arg = args[i] as JsonPrimitive
            when (type) {
                Int::class.java -> arg.asInt
                Long::class.java -> arg.asLong
                Boolean::class.java -> arg.asBoolean
                else -> arg.asString
            }
        }
        val result = method.invoke(null, *values.toTypedArray())
        if (method.returnType != Void.TYPE) println("=> $result")
    }

    /** Runs the main looper for a while, letting network answers come in, then shows the screen. */
    private fun settle(millis: Long) {
        val app = RuntimeEnvironment.getApplication()
        repeat((millis / 50).toInt()) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // Activities the app starts are launched as the system would.
                shadowOf(app).nextStartedActivity?.let { intent ->
                    @Suppress("UNCHECKED_CAST")
                    val cls = Class.forName(intent.component!!.className) as Class<Activity>
                    Robolectric.buildActivity(cls, intent).setup()
                }
            } catch (e: Exception) {
                println("app error: $e")
            }
            Thread.sleep(10)
        }
        printScreen()
    }

    private fun printScreen() {
        val global = WindowManagerGlobal.getInstance()
        val screen = global.viewRootNames.mapNotNull { name ->
            val texts = mutableListOf<String>()
            val root = global.getRootView(name) ?: return@mapNotNull null
            collectTexts(root, texts)
            val title = (root.layoutParams as? WindowManager.LayoutParams)?.title?.toString()?.substringAfterLast('.')
            if (texts.isEmpty()) null else "[${if (title.isNullOrEmpty()) "dialog" else title}] " + texts.joinToString(" | ")
        }.joinToString("\n")
        if (screen != lastScreen) {
            println("screen:\n$screen")
            lastScreen = screen
        }
    }

    private fun collectTexts(view: View, texts: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && !view.text.isNullOrBlank()) texts += view.text.toString().replace('\n', ' ')
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), texts)
    }
}
