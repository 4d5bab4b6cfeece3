package com.privenix.speechevaluating.core.singsound

import android.content.Context
import com.constraint.ResultBody
import com.privenix.speechevaluating.bean.EvaParams
import com.privenix.speechevaluating.core.lanvatia.util.ParseResultUtils
import com.privenix.speechevaluating.core.singsound.listener.SimpleResultListener
import com.privenix.speechevaluating.exception.HandlerException
import com.privenix.speechevaluating.exception.SpeechEvalResultException
import com.privenix.speechevaluating.interfaces.OnSpeechEvaListener
import com.privenix.speechevaluating.interfaces.SimpleSpeechEvaProcessor
import com.privenix.speechevaluating.util.UIThreadUtil
import com.xs.SingSoundEngine
import org.json.JSONObject

/**
 * Drives the SingSound engine, which records by itself and answers through a ResultListener on its
 * own thread. The engine gets ready asynchronously after init; actions wait for it in
 * ensureRunOnReady.
 */
class SingSoundProcessor : SimpleSpeechEvaProcessor() {

    private var mEngine: SingSoundEngine? = null

    @Volatile
    private var ready = false
    private val pendingActions = mutableListOf<() -> Unit>()

    @Volatile
    private var isCancel = false
    private var path: String? = null
    private var document: String? = null

    private fun post(block: OnSpeechEvaListener.() -> Unit) {
        UIThreadUtil.ensureRunOnMainThread(object : UIThreadUtil.OnMainAction {
            override fun action() {
                mOnSpeechEvaListener?.block()
            }
        })
    }

    private val resultListener = object : SimpleResultListener() {
        override fun onReady() {
            val actions = synchronized(pendingActions) {
                ready = true
                pendingActions.toList().also { pendingActions.clear() }
            }
            actions.forEach { it() }
        }

        override fun onRecordStop() {
            if (!isCancel) post { onEvaStart() }
        }

        override fun onResult(json: JSONObject) {
            val path = path
            val result = json.optJSONObject("result")
            if (result == null) {
                post { onEvaFailed(SpeechEvalResultException(json.optInt("errId"), json.optString("errStr"), null)) }
                return
            }
            post { onEvaSuccess(result.toString(), path) }
            ParseResultUtils.parse(result.toString(), document, {
                post { onEvaSuccess(it, path, "OK") }
            }, {
                post { onEvaSuccess(null, path, it) }
            })
        }

        override fun onEnd(resultBody: ResultBody) {
            if (resultBody.code != 0) post { onEvaFailed(HandlerException("录音过程中发生错误: " + resultBody.message)) }
        }
    }

    override fun init(context: Context, debuggable: Boolean) {
        if (mEngine == null) mEngine = SingSoundEngine(resultListener).apply { create() }
    }

    override fun start(params: EvaParams) {
        isCancel = false
        path = params.path
        document = params.document
        mEngine?.start(params.coreType?.value, params.document, params.path)
    }

    override fun stop() {
        mEngine?.stop()
    }

    override fun cancel() {
        isCancel = true
        mEngine?.cancel()
        post { onEvaCancelled() }
    }

    override fun release() {
        mOnSpeechEvaListener = null
        mEngine?.cancel()
        mEngine = null
        ready = false
    }

    override fun ensureRunOnReady(action: () -> Unit) {
        synchronized(pendingActions) {
            if (!ready) {
                pendingActions += action
                return
            }
        }
        action()
    }

    override fun isReady(): Boolean = ready
}
