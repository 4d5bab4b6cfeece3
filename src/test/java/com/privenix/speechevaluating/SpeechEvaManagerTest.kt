/*
 * Drives SpeechEvaManager end to end under Robolectric: a Mic installed as the ShadowAudioRecord
 * source serves synthetic 16 kHz tone samples, the manager records them, and an Events listener
 * collects what comes back. evaluate is the shared path: configure the manager, start it, wait
 * until the source has nothing left, stop, then wait for either a result or a failure. Each test
 * picks a mode and kernel type, then checks the scores, the callback order and the size of the
 * written file. tearDown destroys the manager after every test.
 */
package com.privenix.speechevaluating

import android.os.Looper
import com.privenix.speechevaluating.bean.CommonResult
import com.privenix.speechevaluating.bean.Mode
import com.privenix.speechevaluating.core.SupportKernelTypes
import com.privenix.speechevaluating.core.KernelType
import com.privenix.speechevaluating.exception.BaseSpeechEvalException
import com.privenix.speechevaluating.exception.SpeechEvalResultException
import com.privenix.speechevaluating.interfaces.OnSpeechEvaListener
import com.privenix.speechevaluating.Mic.Companion.tone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SpeechEvaManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The output file the manager writes to, under the app's files directory; tests check its
     * length afterwards.
     */
    private val path = File(app.filesDir, "record").path

    /**
     * Records callback names in arrival order; the CommonResult success also records the path and
     * message, and a failure is stored apart and never added to names.
     */
    private class Events : OnSpeechEvaListener {
        val names = mutableListOf<String>()
        var result: CommonResult? = null
        var failure: BaseSpeechEvalException? = null
        override fun startPrepare() { names += "startPrepare" }
        override fun onPrepared() { names += "onPrepared" }
        override fun onRecordStart() { names += "onRecordStart" }
        override fun onEvaStart() { names += "onEvaStart" }
        override fun onEvaSuccess(result: CommonResult?, evaFilePath: String?, msg: String?) {
            names += "result $evaFilePath $msg"
            this.result = result
        }
        override fun onEvaSuccess(resultJson: String?, evaFilePath: String?) { names += "json" }
        override fun onEvaFailed(e: BaseSpeechEvalException?) { failure = e }
        override fun onEvaCancelled() { names += "onEvaCancelled" }
    }

    /**
     * Polls for up to 10 s. Each round idles the main looper so callbacks posted there run,
     * because Robolectric does not run posted work by itself.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Records the samples through the manager as Speech does, and returns the listener. */
    private fun evaluate(samples: ShortArray, kernel: KernelType, text: String): Events {
        // Every AudioRecord created from here on reads from this Mic until another source is set.
        val mic = Mic(samples).also { ShadowAudioRecord.setSource(it) }
        val events = Events()
        val manager = SpeechEvaManager.getInstance(app).also { it.init(true) }
            .bindUser("7", "token").coreType(kernel).document(text).outputPath(path)
            .setOnSpeechEvaLiveListener(events)
        manager.start()
        // drained becomes true only after a read finds no bytes left, so stop is called only after
        // all the samples have been served.
        waitFor { mic.drained }
        manager.stop()
        // Either outcome ends the wait; the callers then check which one happened.
        waitFor { events.result != null || events.failure != null }
        return events
    }

    @After
    fun tearDown() {
        // Runs even when a test fails, so a manager that is still recording does not carry into
        // the next test.
        SpeechEvaManager.getInstance(app).destroy()
    }

    @Test
    fun defaultSingSoundScoresTheRecording() {
        // 2 words (600 ms expected): the first half of the recording voiced, the second silent
        val events = evaluate(tone(600, 8000) + tone(600, 0), SupportKernelTypes.EnWordKernelType(Mode.SINGSOUND), "good morning")

        val result = events.result!!
        assertEquals(75.0, result.overall, 0.0) // phn 50 (one word of two voiced), fluency 100, tone 100
        // 600 ms voiced plus 600 ms silent gives 1200 ms of recorded samples.
        assertEquals(1200, result.wavetime)
        // "good" is 4 of the 12 characters in "good morning", counting the space, so 4 × 100 / 12
        // ≈ 33.33.
        assertEquals(4 * 100.0 / 12, result.accuracy, 1e-9) // "good" over "good morning"
        // List minus removes one occurrence of each preparing callback, so the check holds whether
        // or not those callbacks fired in this mode.
        assertEquals(listOf("onRecordStart", "onEvaStart", "json", "result $path OK"), events.names - "startPrepare" - "onPrepared")
        // A 44-byte header plus 16 samples per ms × 2 bytes = 32 bytes per ms: 44 + 1200 × 32 =
        // 38444 bytes.
        assertEquals(44 + 1200 * 32L, File(path).length())
    }

    @Test
    fun lanvatiaModeScoresTheRecording() {
        // Sets the mode before evaluate, so the manager it configures is already in this mode.
        SpeechEvaManager.switchMode(app, Mode.LANVATIA)
        // 4 characters (1200 ms expected), 600 ms voiced throughout
        val events = evaluate(tone(600, 8000), SupportKernelTypes.EnSentKernelType(Mode.DEFAULT), "您好北京")

        val result = events.result!!
        assertEquals(85.0, result.overall, 0.0) // phn 100, fluency 50, tone 100
        // 600 ms voiced against the 1200 ms expected gives the 50 here.
        assertEquals(50, result.fluency)
        assertEquals(100.0, result.accuracy, 0.0)
        assertEquals(listOf("onRecordStart", "onEvaStart", "json", "result $path OK"), events.names)
        // 44 + 600 × 32 = 19244 bytes, with no silent tail this time.
        assertEquals(44 + 600 * 32L, File(path).length())
    }

    @Test
    fun lanvatiaEngineErrorReachesOnEvaFailed() {
        SpeechEvaManager.switchMode(app, Mode.LANVATIA)
        // this kernel type has no SingSound core type, so the request names none
        val events = evaluate(tone(200, 8000), SupportKernelTypes.EnWordPronKernelType(Mode.SINGSOUND), "hello")

        // The cast throws if no failure arrived or if it is of another exception type, so it
        // doubles as a type check.
        val failure = events.failure as SpeechEvalResultException
        assertEquals("no coreType in request", failure.message)
    }
}
