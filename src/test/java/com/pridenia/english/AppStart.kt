package com.pridenia.english

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.privenix.speechevaluating.Mic
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import standin.backend.BackendServer
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/**
 * The start command (tools/start.sh): Robolectric, the app's host here, creates the Application
 * from the manifest and launches the launcher activity against the backend stand-in. Each line of
 * standard input is one call of a `Util` static method, as the game makes it, e.g.
 * `phoneLogin()` or `getRemoteJson("http://127.0.0.1:8765/game/remote/config.json")`. The screen's
 * texts are printed whenever they change; the Cocos stand-in prints the game's JS (`JS> ...`).
 * The user's lines: `tap X`, `type ID TEXT`, `back`, `pick FILE`, `allow`, `deny`, `mic FILE` (see README);
 * toasts are printed as `toast: ...`. The microphone hears nothing but what `mic FILE` gives it.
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
    private var toasts = 0
    private val activities = mutableListOf<ActivityController<out Activity>>()

    /** What the app asked of the system (picker, permission dialog ...) and which activity asked. */
    private val systemRequests = mutableListOf<Pair<Activity, Intent>>()

    @Test
    fun run() {
        // The host's media player plays every source for 3 s.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        ShadowAudioRecord.setSource(Mic(ShortArray(0)))
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        activities += Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
        settle(3000)
        System.`in`.bufferedReader().forEachLine { line ->
            if (line.isNotBlank()) {
                println("> $line")
                try {
                    val (command, rest) = line.trim().split(' ', limit = 2).plus("").let { it[0] to it[1] }
                    when (command) {
                        "tap" -> tap(rest)
                        "type" -> type(rest.substringBefore(' '), rest.substringAfter(' ', ""))
                        "back" -> back()
                        "pick" -> pending(permission = false)?.let { answer(it, Intent().setData(Uri.fromFile(File(rest).absoluteFile))) }
                            ?: println("nothing asks for that")
                        "allow", "deny" -> permit(command == "allow")
                        "mic" -> hear(File(rest))
                        else -> call(line.trim())
                    }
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

    /** Windows, topmost first. */
    private fun windows(): List<View> = WindowManagerGlobal.getInstance().let { global ->
        global.viewRootNames.mapNotNull { global.getRootView(it) }.reversed()
    }

    private fun shownViews(view: View): Sequence<View> = if (view.visibility != View.VISIBLE) emptySequence()
    else sequenceOf(view) + if (view is ViewGroup) (0 until view.childCount).asSequence().flatMap { shownViews(view.getChildAt(it)) } else emptySequence()

    private fun idName(view: View) = if (view.id == View.NO_ID) null
    else try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { null }

    private fun tap(target: String) {
        var view = windows().asSequence().flatMap { shownViews(it) }
            .firstOrNull { (it as? TextView)?.text?.toString() == target || idName(it) == target }
            ?: return println("no view shows $target")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
    }

    private fun type(id: String, text: String) {
        val field = windows().asSequence().flatMap { shownViews(it) }.firstOrNull { it is TextView && idName(it) == id }
            ?: return println("no text field $id")
        (field as TextView).text = text
    }

    /** The back key, as the system delivers it to the topmost window. */
    private fun back() {
        val root = windows().first()
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        root.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /** The system's permission dialog answers the pending request, granting or denying what it names. */
    private fun permit(allow: Boolean) {
        val request = pending(permission = true) ?: return println("no permission request")
        val names = request.second.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(*names)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        answer(request, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { result }))
    }

    /** The microphone hears the samples of a 16 kHz mono 16-bit PCM WAV (after its 44-byte header) once. */
    private fun hear(wav: File) {
        val bytes = wav.readBytes()
        val samples = ByteBuffer.wrap(bytes, 44, bytes.size - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        ShadowAudioRecord.setSource(Mic(ShortArray(samples.remaining()).also { samples.get(it) }))
    }

    /** The last pending permission request, or the last other request (the picker). */
    private fun pending(permission: Boolean) =
        systemRequests.lastOrNull { (it.second.action == "android.content.pm.action.REQUEST_PERMISSIONS") == permission }

    /** Returns the system's result to the activity that asked. */
    private fun answer(request: Pair<Activity, Intent>, data: Intent) {
        systemRequests -= request
        shadowOf(request.first).receiveResult(request.second, Activity.RESULT_OK, data)
    }

    /** Runs the main looper for a while, letting network answers come in, then shows the screen. */
    private fun settle(millis: Long) {
        val app = RuntimeEnvironment.getApplication()
        repeat((millis / 50).toInt()) {
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // Activities the app starts are launched as the system would; finished ones go.
                activities.filter { it.get().isFinishing }.forEach {
                    activities -= it
                    it.pause().stop().destroy()
                }
                shadowOf(app).nextStartedActivity?.let { intent ->
                    if (intent.component?.packageName == app.packageName) {
                        @Suppress("UNCHECKED_CAST")
                        val cls = Class.forName(intent.component!!.className) as Class<Activity>
                        activities += Robolectric.buildActivity(cls, intent).setup()
                    } else {
                        println("system: " + listOfNotNull(intent.action ?: intent.component, intent.data).joinToString(" "))
                        systemRequests += activities.last().get() to intent
                    }
                }
                printToasts()
            } catch (e: Exception) {
                println("app error: $e")
            }
            Thread.sleep(10)
        }
        printScreen()
    }

    private fun printToasts() {
        val shown = shadowOf(RuntimeEnvironment.getApplication()).shownToasts
        shown.drop(toasts).forEach { toast ->
            val text = ReflectionHelpers.getField<String?>(Shadow.extract(toast), "text")
            println("toast: " + (text ?: toast.view?.let { view -> shownViews(view).mapNotNull { (it as? TextView)?.text }.joinToString(" ") }))
        }
        toasts = shown.size
    }

    private fun printScreen() {
        val global = WindowManagerGlobal.getInstance()
        val screen = global.viewRootNames.mapNotNull { name ->
            val root = global.getRootView(name) ?: return@mapNotNull null
            val texts = shownViews(root).mapNotNull { (it as? TextView)?.text?.takeIf { t -> t.isNotBlank() }?.toString()?.replace('\n', ' ') }.toList()
            val title = (root.layoutParams as? WindowManager.LayoutParams)?.title?.toString()?.substringAfterLast('.')
            if (texts.isEmpty()) null else "[${if (title.isNullOrEmpty()) "dialog" else title}] " + texts.joinToString(" | ")
        }.joinToString("\n")
        if (screen != lastScreen) {
            println("screen:\n$screen")
            lastScreen = screen
        }
    }
}
