/*
 * Wraps a speech-evaluation manager as one shared instance that records the user, scores the
 * speech and sends the score to cocos code. The init block configures the manager once with the
 * user binding, a default kernel and text, the output file and a listener. beginEvaluation stores
 * the quiz id, clears the old recording and starts with the chosen kernel and text. endEvaluation
 * stores the replay flag and then stops. A successful result flows through onSuccess, which
 * optionally plays the recording and sends the score tagged with the stored quiz id.
 */
package com.lanvatia

import com.privenix.speechevaluating.SpeechEvaManager
import com.privenix.speechevaluating.bean.CommonResult
import com.privenix.speechevaluating.bean.Mode
import com.privenix.speechevaluating.core.SupportKernelTypes
import com.privenix.speechevaluating.exception.BaseSpeechEvalException
import com.privenix.speechevaluating.interfaces.OnSpeechEvaListener
import com.pridenia.english.audio.AudioPlayer
import com.pridenia.english.cocos.cocosUploadFile
import com.pridenia.english.cocos.cocosVoiceEvaluation
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.ext.deleteFile
import hx.infrastructure.app.App
import hx.infrastructure.app.application
import hx.infrastructure.env.Env
import org.koin.core.context.KoinContextHandler
import timber.log.Timber
import java.io.File

@Suppress("MemberVisibilityCanBePrivate", "RedundantVisibilityModifier", "unused", "KotlinDeprecation")
class Speech {

    private val context: App = application

    /**
     * Defaults to true; endEvaluation sets it before stopping, so the success callback that
     * follows reads the value passed for that attempt.
     */
    private var replay = true

    /**
     * Serves both as the recorder output path and as the file deleted at each beginEvaluation.
     */
    private val soundFile: File by lazy {
        File(application.filesDir, "record")
    }

    /**
     * Audio path of the last successful evaluation, or empty when the callback gave none.
     */
    var soundFilePath = ""

    /**
     * Set by beginEvaluation and reset to empty by sendResult, so a second result without a new
     * beginEvaluation is sent with an empty id.
     */
    private var quizId = ""

    private val userPrefs: UserPrefs by KoinContextHandler.get().inject()

    private val speech: SpeechEvaManager

    init {
        // Debug mode is enabled when not in production; the word kernel and text set here are
        // defaults that beginEvaluation replaces before each start.
        speech = SpeechEvaManager.getInstance(context)
            .also { it.init(!Env.isProduction) }
            .bindUser(userPrefs.userId.toString(), userPrefs.key)
            .coreType(SupportKernelTypes.EnWordKernelType(Mode.SINGSOUND))
            .document("您好北京")
            .outputPath(soundFile.absolutePath)
            .setOnSpeechEvaLiveListener(object : OnSpeechEvaListener {
                override fun startPrepare() {
                    Timber.e("startPrepare")
                }

                override fun onPrepared() {
                    Timber.e("onPrepared")
                }

                override fun onRecordStart() {
                    Timber.e("onRecordStart")
                }

                override fun onEvaStart() {
                    Timber.e("onEvaStart")
                }

                override fun onEvaSuccess(
                    result: CommonResult?,
                    audioPath: String?,
                    msg: String
                ) {
                    Timber.e("onEvaSuccess 1: $result, $audioPath, $msg")
                    // Only this overload with a non-null result reaches onSuccess; the string
                    // overload, cancellation and failure are only logged, so nothing is sent to
                    // cocos in those cases.
                    result?.apply {
                        onSuccess(overall, audioPath ?: "")
                    }
                }

                override fun onEvaSuccess(result: String?, audioPath: String?) {
                    Timber.e("onEvaSuccess 2: $result, $audioPath")
                }

                override fun onEvaCancelled() {
                    Timber.e("onEvaCancelled")
                }

                override fun onEvaFailed(throwable: BaseSpeechEvalException?) {
                    Timber.e(throwable, "onEvaFailed")
                }
            })
    }

    fun initUserInfo(userInfo: AccountService.UserInfo) {
        speech.bindUser(userInfo.userId.toString(), userInfo.token)
    }

    fun initUserInfo(userId: String, token: String) {
        speech.bindUser(userId, token)
    }

    private fun onSuccess(overall: Double, path: String?) {
        soundFilePath = path ?: ""

        // prepareAsync returns at once, so the score is sent without waiting for playback; a
        // failure while setting up the player is logged and does not block sendResult.
        if (replay)
            try {
                AudioPlayer()
                    .setDataSource(soundFilePath)
                    .onPrepared { start() }
                    .prepareAsync()
            } catch (e: Exception) {
                Timber.e(e, "onSuccess")
            }

        // The Double is written with Kotlin's toString, e.g. 85.5 gives {"overall": 85.5} and 90.0
        // gives {"overall": 90.0}.
        sendResult(
            """
            {"overall": $overall}
        """.trimIndent()
        )
    }

    fun init() {

    }

    fun destroy() {
        speech.destroy()
    }

    //region extension

    private fun sendResult(text: String) {
        cocosVoiceEvaluation(text, quizId)
        quizId = ""
    }

    fun fileUploaded(url: String, quizId: String) {
        cocosUploadFile(url, quizId)
    }
    //endregion

    fun beginEvaluation(word: Boolean, quizId: String, text: String) {
        Timber.e("beginEvaluation:")
        this.quizId = quizId

        // Removes the previous recording so the output path does not hold stale audio from an
        // earlier attempt.
        soundFile.deleteFile()

        // word true selects the word kernel, false the sentence kernel, both in the same mode.
        speech
            .coreType(
                if (word) SupportKernelTypes.EnWordKernelType(Mode.SINGSOUND)
                else SupportKernelTypes.EnSentKernelType(Mode.SINGSOUND)
            )
            .document(text)
            .start()
    }

    fun endEvaluation(replay: Boolean) {
        Timber.e("endEvaluation:")

        this.replay = replay
        speech.stop()
    }

    companion object {
        /**
         * Created eagerly when the companion is first used, so the init block runs then and needs
         * the application and the Koin context to be ready.
         */
        private val instance = Speech()

        fun getInstance(): Speech = instance
    }
}
