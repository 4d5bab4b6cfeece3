/*
 * Drives speech evaluation through the native AIEngine, using the audio captured by AIRecorder.
 * init creates one engine handle and keeps it until release deletes it. Each start builds a fresh
 * AIEngineCallBack and starts the recorder. Once recording begins, the engine is started, each
 * audio chunk is fed to it, and it is stopped when recording ends. The engine then reports JSON
 * messages to the callback, which parses them and posts success, failure or cancellation to the
 * listener on the main thread. cancel sets a flag on both the processor and the current callback
 * before stopping the recorder.
 */
package com.privenix.speechevaluating.core.lanvatia

import android.content.Context
import android.util.Log
import com.lanvatia.AIEngine
import com.privenix.speechevaluating.bean.EvaParams
import com.privenix.speechevaluating.core.lanvatia.record.AIRecorder
import com.privenix.speechevaluating.core.lanvatia.util.LanvatiaParamsUtils
import com.privenix.speechevaluating.core.lanvatia.util.ParseResultUtils
import com.privenix.speechevaluating.exception.HandlerException
import com.privenix.speechevaluating.exception.RecordAudioException
import com.privenix.speechevaluating.exception.SpeechEvalResultException
import com.privenix.speechevaluating.interfaces.OnSpeechEvaListener
import com.privenix.speechevaluating.interfaces.SimpleSpeechEvaProcessor
import com.privenix.speechevaluating.util.FileUtils
import com.privenix.speechevaluating.util.LogUtils
import com.privenix.speechevaluating.util.UIThreadUtil
import org.json.JSONObject

open class LanvatiaProcessor : SimpleSpeechEvaProcessor() {
    /**
     * Native engine handle. 0 means no engine exists, so renewAiEngine creates one only at 0, and
     * release puts it back to 0 so a later init builds a new one.
     */
    private var mEngine: Long = 0
    private var mAiRecorder: AIRecorder? = null
    private var mContext: Context? = null
    private var mCallBack: AIEngineCallBack? = null

    /**
     * Written by cancel and start, but read inside a main-thread action in onStopped, hence
     * volatile.
     */
    @Volatile
    private var isCancel = false

    /**
     * A new instance is made for each start, so path, document and the listener stay fixed for
     * that session. Setting the listener to null later does not reach a callback already created.
     */
    private class AIEngineCallBack : AIEngine.aiengine_callback {
        private var listener: OnSpeechEvaListener? = null
        private var path: String? = ""
        private var document: String? = ""

        @Volatile
        private var isCancel = false
        fun setup(
            path: String?,
            onSpeechEvaListener: OnSpeechEvaListener? = null,
            document: String?
        ) {
            this.path = path
            listener = onSpeechEvaListener
            this.document = document
        }

        /**
         * Runs for each engine message. Once cancelled, every message only posts onEvaCancelled.
         * Non-JSON message types are ignored, and the method always returns 0.
         */
        override fun run(id: ByteArray?, type: Int, data: ByteArray?, size: Int): Int {
            if (isCancel) {
                UIThreadUtil.ensureRunOnMainThread(object : UIThreadUtil.OnMainAction {
                    override fun action() {
                        listener?.onEvaCancelled()
                    }
                })
                return 0
            }
            if (type == AIEngine.AIENGINE_MESSAGE_TYPE_JSON) {
                if (data == null) return 0
                // Only the first size bytes are valid; they are decoded as UTF-8 and trimmed
                // before parsing.
                val json =
                    String(data, 0, size, Charsets.UTF_8)
                        .trim()
                try {
                    val jsonOuter =
                        JSONObject(json)
                    val jsonResult = jsonOuter.optJSONObject("result")
                    // A "result" object produces two notifications: first the raw result JSON,
                    // then either the parsed value with "OK" or null with the parse error text.
                    if (jsonResult != null) {
                        UIThreadUtil.ensureRunOnMainThread(object :UIThreadUtil.OnMainAction{
                            override fun action() {
                                listener?.onEvaSuccess(jsonResult.toString(), path)
                            }

                        })
                        ParseResultUtils.parse(jsonResult.toString(), document, {
                            UIThreadUtil.ensureRunOnMainThread(object :UIThreadUtil.OnMainAction{
                                override fun action() {
                                    listener?.onEvaSuccess(it, path, "OK")
                                }
                            })
                        }, {
                            UIThreadUtil.ensureRunOnMainThread(object :UIThreadUtil.OnMainAction{
                                override fun action() {
                                    listener?.onEvaSuccess(null, path, it)
                                }
                            })
                        })
                    } else {
                        UIThreadUtil.ensureRunOnMainThread(object :UIThreadUtil.OnMainAction{
                            override fun action() {
                                // These are read only when "result" is absent; optInt yields 0 and
                                // optString an empty string if the keys are missing.
                                val errId = jsonOuter.optInt("errId")
                                val errStr = jsonOuter.optString("errStr")
                                listener?.onEvaFailed(SpeechEvalResultException(errId, errStr, null))
                            }
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    UIThreadUtil.ensureRunOnMainThread(object :UIThreadUtil.OnMainAction{
                        override fun action() {
                            listener?.onEvaFailed(HandlerException(e.message, e))
                        }
                    })
                }
            }
            return 0
        }

        fun setCancelable(cancelable: Boolean) {
            isCancel = cancelable
        }
    }

    /**
     * The engine is reused if one already exists, but a new recorder is created on every call.
     */
    override fun init(context: Context, debuggable: Boolean) {
        mContext = context
        renewAiEngine(context)
        mAiRecorder = AIRecorder()
    }

    private fun renewAiEngine(context: Context) {
        if (mEngine == 0L) {
            // 释放内置的证书文件
            val provisionPath = FileUtils.extractResourceOnce(context, "aiengine.provision", false)
            // 日志输出到 log.log 文件
            val logPath = FileUtils.getFilesDir(context)?.path + "/log.log"
            // JSON config naming the extracted provision file, profiling output to the log path,
            // and the cloud server. trimIndent removes the shared leading indentation.
            val cfg = ("\n" +
                    "                {\n" +
                    "                  \"appKey\": \"YOUR_APP_KEY\",\n" +
                    "                  \"secretKey\": \"YOUR_SECRET_KEY\",\n" +
                    "                  \"prof\":{\"enable\":1, \"output\":\"$logPath\"},\n" +
                    "                  \"provision\": \"$provisionPath\",\n" +
                    "                  \"cloud\": {\"server\": \"wss://cloud.lanvatia.com:443\",\"useServerTime\":1}\n" +
                    "                }\n" +
                    "            ").trimIndent()
            mEngine = AIEngine.aiengine_new(cfg, context)
            LogUtils.debug("aiengine init success: $mEngine")
        }
    }


    /**
     * Resets cancellation before anything else, so the new session's onStopped and callback do not
     * report as cancelled.
     */
    override fun start(params: EvaParams) {
        isCancel = false
        mCallBack?.setCancelable(false)
        mCallBack = AIEngineCallBack()
        mCallBack?.setup(params.path, mOnSpeechEvaListener, params.document)
        mAiRecorder?.start(params.path, object : AIRecorder.Callback {
            override fun onStarted() {
                val userId = params.userInfo.userId
                // A null coreType passes a null type string to LanvatiaParamsUtils.
                val startParams = LanvatiaParamsUtils.transformKernelType(userId, params.coreType?.value, params.document)
                // The engine starts only after the recorder reports onStarted, so aiengine_feed
                // never runs before aiengine_start.
                AIEngine.aiengine_start(
                    mEngine,
                    startParams,
                    ByteArray(64),
                    mCallBack,
                    mContext?.applicationContext
                )
            }

            // Forwards only the first length bytes of the recorder buffer.
            override fun onData(data: ByteArray, length: Int) {
               AIEngine.aiengine_feed(mEngine, data, length)
            }

            override fun onError(e: RecordAudioException?) {
                UIThreadUtil.ensureRunOnMainThread(object :UIThreadUtil.OnMainAction{
                    override fun action() {
                        mOnSpeechEvaListener?.onEvaFailed(HandlerException("录音过程中发生错误",e))
                    }
                })
            }

            // aiengine_stop runs after recording ends, and the engine then delivers its final JSON
            // to the callback. onEvaStart is skipped when the session was cancelled.
            override fun onStopped() {
                UIThreadUtil.ensureRunOnMainThread(object :UIThreadUtil.OnMainAction{
                    override fun action() {
                        Log.d("yuxia", "onEvaStart")
                        if (!isCancel)
                            mOnSpeechEvaListener?.onEvaStart()
                    }
                })
                AIEngine.aiengine_stop(mEngine)
            }
        })
    }

    /**
     * Stops only the recorder; the engine is stopped later through onStopped.
     */
    override fun stop() {
        mAiRecorder?.stop()
    }

    /**
     * Both flags are set before stopping, so onStopped and any later engine messages see the
     * cancellation.
     */
    override fun cancel() {
        isCancel = true
        mCallBack?.setCancelable(true)
        stop()
    }

    /**
     * The listener is cleared first, so recorder errors after this point post nothing. The engine
     * is then deleted and the handle zeroed.
     */
    override fun release() {
        mOnSpeechEvaListener = null
        stop()
        if (mEngine != 0L) {
            AIEngine.aiengine_delete(mEngine)
            mEngine = 0
            Log.d("AIEngine", "engine deleted: $mEngine")
        }
        isCancel = false
    }

    /**
     * isReady always returns true, so the action runs immediately on the calling thread.
     */
    override fun ensureRunOnReady(action: () -> Unit) {
        action()
    }

    override fun isReady(): Boolean {
        return true
    }

}
