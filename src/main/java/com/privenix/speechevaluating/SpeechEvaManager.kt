/*
 * Singleton facade for speech evaluation. A caller gets the instance and calls init once, which
 * builds a processor from the mode stored under key "mode". The caller then sets user, core type,
 * document and output path through chained setters, and calls start, stop or cancel. start waits
 * for the processor to be ready, builds EvaParams from the stored fields and reports preparation,
 * record start or failure to the listener on the main thread. destroy releases the processor and
 * drops both singleton references, so the next getInstance builds a fresh manager that needs init
 * again.
 */
package com.privenix.speechevaluating

import android.content.Context
import com.privenix.speechevaluating.bean.EvaParams
import com.privenix.speechevaluating.bean.Mode
import com.privenix.speechevaluating.bean.UserInfo
import com.privenix.speechevaluating.core.KernelType
import com.privenix.speechevaluating.core.lanvatia.LanvatiaProcessor
import com.privenix.speechevaluating.core.singsound.SingSoundProcessor
import com.privenix.speechevaluating.exception.HandlerException
import com.privenix.speechevaluating.interfaces.OnSpeechEvaListener
import com.privenix.speechevaluating.interfaces.SimpleSpeechEvaProcessor
import com.privenix.speechevaluating.util.LogUtils
import com.privenix.speechevaluating.util.SPUtils
import com.privenix.speechevaluating.util.UIThreadUtil
import java.lang.ref.WeakReference

/**
 * 语音评测引擎切换入口：参考 [Mode] 配置；
 * 评测处理引擎接口：参考 [SimpleSpeechEvaProcessor]
 *
 * @param context application context is recommend than activity
 */
class SpeechEvaManager private constructor(private val context: Context) {

	private var mContext: Context? = null

	internal var userId: String? = null

	internal var token: String? = null

	internal var coreType: KernelType? = null

	internal var document: String? = null

	internal var path: String? = null

	/**
	 * Written under the lock in init but read inside start's ready callback, which may run on
	 * another thread.
	 */
	@Volatile
	internal var isInitialized = false

	internal var mProcessor: SimpleSpeechEvaProcessor? = null

	/**
	 * 初始化语音模块
	 */
	@Synchronized
	fun init(debuggable: Boolean = false) {
		// Repeat calls do nothing, so a later debuggable flag is ignored.
		if (!isInitialized) {
			LogUtils.showLog(debuggable)
			mContext = context.applicationContext
			isInitialized = true
			// The processor type is fixed here from the stored mode, so switchMode must run before
			// the first init to change it.
			makeProcessor()
			mProcessor?.run { init(context, debuggable) }
		}
	}

	@Synchronized
	private fun makeProcessor() {
		val mode = getMode(context)
		mProcessor = when (mode) {
			Mode.LANVATIA -> LanvatiaProcessor()
			else -> SingSoundProcessor()
		}
	}

	fun bindUser(userId: String?, userToken: String?): SpeechEvaManager {
		this.userId = userId
		this.token = userToken
		return this
	}

	fun coreType(coreType: KernelType): SpeechEvaManager {
		// The caller's KernelType is modified in place, and DEFAULT is resolved against the mode
		// stored at the time of this call.
		this.coreType = coreType.apply {
			//如果通过 coreType 方法没设置引擎，就使用内部配置
			if (service == Mode.DEFAULT) service = getMode(context)
		}
		return this
	}

	fun document(document: String?): SpeechEvaManager {
		this.document = document
		return this
	}

	fun outputPath(path: String?): SpeechEvaManager {
		this.path = path
		return this
	}

	/**
	 * 设置[OnSpeechEvaListener]
	 */
	fun setOnSpeechEvaLiveListener(onSpeechEvaListener: OnSpeechEvaListener? = null): SpeechEvaManager {
		// The listener goes to the current processor only, so it is dropped if this is called
		// before init creates one.
		mProcessor?.setOnSpeechEvaListener(onSpeechEvaListener)
		return this
	}

	/**
	 * 开始评分
	 */
	@Synchronized
	fun start() {
		val processor = mProcessor ?: return
		var isReadying = false
		// When the processor is not ready, the listener gets startPrepare before the wait, and
		// onPrepared after it.
		if (!processor.isReady) {
			isReadying = true
			UIThreadUtil.ensureRunOnMainThread(object : UIThreadUtil.OnMainAction {
				override fun action() {
					processor.mOnSpeechEvaListener?.startPrepare()
				}
			})
		}
		processor.ensureRunOnReady {
			//使用 isReadying 作判断，并不是 !processor.isReady();
			//processor.isReady 会很快再次变为 true，用这个变量判断是否回调 onPrepared，才准确
			if (isReadying) {
				UIThreadUtil.ensureRunOnMainThread(object : UIThreadUtil.OnMainAction {
					override fun action() {
						processor.mOnSpeechEvaListener?.onPrepared()
					}
				})
			}
			if (!isInitialized) {
				LogUtils.error("请先进行初始化")
				UIThreadUtil.ensureRunOnMainThread(object : UIThreadUtil.OnMainAction {
					override fun action() {
						mProcessor?.mOnSpeechEvaListener?.onEvaFailed(HandlerException("请先进行初始化"))
					}
				})
			} else {
				// The fields are read when the ready block runs, so setter calls made between
				// start and readiness are included.
				mProcessor?.run {
					start(
						generateEvaParam(
							userId, token, coreType, document, path
						)
					)
				}
				UIThreadUtil.ensureRunOnMainThread(object : UIThreadUtil.OnMainAction {
					override fun action() {
						mProcessor?.mOnSpeechEvaListener?.onRecordStart()
					}
				})
			}
		}
	}

	/**
	 * 取消评测行为，不进行评分
	 */
	@Synchronized
	fun cancel() {
		mProcessor?.cancel()
	}

	/**
	 * 结束评分
	 */
	@Synchronized
	fun stop() {
		mProcessor?.stop()
	}

	/**
	 * 摧毁引擎对象，释放资源
	 */
	@Synchronized
	fun destroy() {
		mProcessor?.release()
		// Both references are cleared, so getInstance cannot return this manager again.
		instance = null
		mWeakReferenceInstance = null
	}

	internal fun generateEvaParam(
			userId: String?,
			userToken: String?,
			coreType: KernelType?,
			document: String?,
			path: String?
	): EvaParams {
		// userId and token are grouped into UserInfo, and null values pass through as they are.
		return EvaParams(UserInfo(userId, userToken), coreType, document, path)
	}

	companion object {

		@Volatile
		private var instance: SpeechEvaManager? = null

		private var mWeakReferenceInstance: WeakReference<SpeechEvaManager>? = null

		/**
		 * 语音评测引擎切换入口：参考 [Mode] 配置；
		 * 评测处理引擎接口：参考 [SimpleSpeechEvaProcessor]
		 *
		 * @param app application context is recommend than activity
		 * @return SpeechEvaManager
		 */
		fun getInstance(app: Context) = synchronized(this) {
			if (instance == null) {
				// A new manager is built when there is no weak reference or its target has been
				// collected; otherwise the weakly held one is reused.
				if (mWeakReferenceInstance == null || mWeakReferenceInstance?.get() == null) {
					mWeakReferenceInstance = WeakReference(SpeechEvaManager(app))
				}
				instance = mWeakReferenceInstance?.get()
			}
			return@synchronized instance!!
		}

		/**
		 * 支持在调用 SpeechEvaManager.start() 之前进行
		 *
		 * @param context 建议使用 applicationContext
		 * @param mode 引擎选择
		 */
		fun switchMode(context: Context, mode: Mode) {
			// Stores the mode's int value; it affects only processors built by a later init and
			// KernelType values resolved by a later coreType call.
			SPUtils.put(context, "mode", mode.value)
		}

		/**
		 * 清除 SPUtils 中保存的配置
		 */
		fun clear(context: Context) {
			SPUtils.clear(context)
		}

		/**
		 * @return 获取当前评测模式引擎配置
		 */
		fun getMode(context: Context) =
				(SPUtils.get(context, "mode", Mode.SINGSOUND.value) as? Int)?.takeIf {
					// A stored value equal to LANVATIA.value gives LANVATIA; any other int, a
					// non-int, or no stored value (defaulting to SINGSOUND.value) gives SINGSOUND.
					it == Mode.LANVATIA.value
				}?.let { Mode.LANVATIA } ?: Mode.SINGSOUND

	}

}
