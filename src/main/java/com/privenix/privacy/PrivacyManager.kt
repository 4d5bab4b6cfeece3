/*
 * Holds the privacy module's process-wide state in a singleton that init must fill before the
 * other entry points work. init stores the application context and the configs, builds the
 * Retrofit service, initializes ProtocolManager and then sets hasInit, and most public methods
 * return early or false until then. getUpdateProtocolInfo sends protocol updates through
 * PrivacyService on an IO thread and passes results to ProtocolManager on the main thread. Logout
 * requests are stored per number in shared preferences, and login agreement is held in a LiveData.
 */
package com.privenix.privacy

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.privenix.privacy.bean.AppUpdateAllBean
import com.privenix.privacy.config.AppConfig
import com.privenix.privacy.config.PermissionConfig
import com.privenix.privacy.config.ToolbarConfig
import com.privenix.privacy.constant.PrivacyConst
import com.privenix.privacy.constant.ProtocolConst
import com.privenix.privacy.constant.UserSource
import com.privenix.privacy.logout.PrivacyLogoutActivity
import com.privenix.privacy.observer.NetworkObserver
import com.privenix.privacy.permission.list.PermissionListActivity
import com.privenix.privacy.protocol.ProtocolDetailActivity
import com.privenix.privacy.protocol.ProtocolManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import retrofit2.Retrofit

/**
 * The lint suppression covers the stored Context; init stores only the application context here.
 */
@SuppressLint("StaticFieldLeak")
object PrivacyManager {
    private const val PRIVACY_DIR_NAME = "HxxPrivacy"
    private const val PRIVACY_PREFERENCE_FILE_NAME = "privacy_common_data"
    private const val PRIVACY_LOGOUT_PREFIX = "privacy_logout_prefix"
    private const val LOGIN_SELECT_CHECK_BOX_PATH = "privacy_agree_login_s"
    private const val LOGIN_NORMAL_CHECK_BOX_PATH = "privacy_agree_login_n"
    //十分钟
    private const val UPDATE_TIME_INTERVAL = 10 * 60 * 1000L

    /**
     * Set last in init, so it is true only once every lateinit field below has been assigned; the
     * guarded methods rely on it to avoid touching unset fields.
     */
    private var hasInit = false
    private var debugMode = false
    /**
     * Reading any lateinit field before init throws UninitializedPropertyAccessException, so the
     * unguarded accessors below may only be used after init.
     */
    private lateinit var mApplication: Context
    private lateinit var mAppConfig: AppConfig
    private lateinit var mToolbarConfig: ToolbarConfig
    private lateinit var mPermissionConfig: PermissionConfig
    private lateinit var mRetrofit: Retrofit
    private lateinit var mService: PrivacyService
    /**
     * Starts as false, so isUserAgreeLogin reports false until updateAgreeLoginState is called.
     */
    private val mAgreeLoginLiveData = MutableLiveData<Boolean>(false)
    /**
     * setEnvironment checks against this list and ignores any other string.
     */
    private val mEnvironmentArray = arrayListOf(PrivacyConst.ENVIRONMENT_PRODUCT, PrivacyConst.ENVIRONMENT_BETA, PrivacyConst.ENVIRONMENT_DEVELOP)
    private var mEnvironment: String = PrivacyConst.ENVIRONMENT_PRODUCT
    private var onPrivacyLogoutListener: OnPrivacyLogoutListener? = null
    /**
     * Start time in milliseconds of the last update request; 0 lets the first call through the
     * throttle.
     */
    private var lastUpdateTime = 0L

    /**
     * 注销监听
     */
    interface OnPrivacyLogoutListener {
        /**
         * 真正注销操作
         */
        fun onLogout()
    }

    internal val application: Context get() = mApplication

    internal val packageName: String get() = mApplication.packageName

    internal val appName: String get() = mAppConfig.appName

    internal val platform: Int get() = mAppConfig.platform

    internal val userSource: UserSource get() = mAppConfig.source

    internal val environment: String get() = mEnvironment

    internal fun getToolbarConfig(): ToolbarConfig = mToolbarConfig

    internal val permissionConfig: PermissionConfig get() = mPermissionConfig

    internal val service: PrivacyService get() = mService

    /**
     * Null when external storage is unavailable, since getExternalFilesDir returns null in that
     * case.
     */
    internal fun getPrivacyDir(): File? = mApplication.getExternalFilesDir(PRIVACY_DIR_NAME)

    internal val logoutListener: OnPrivacyLogoutListener? get() = onPrivacyLogoutListener

    fun getAgreeLoginLiveData(): LiveData<Boolean> = mAgreeLoginLiveData

    fun getLoginCheckBoxSelectPath(): String = LOGIN_SELECT_CHECK_BOX_PATH

    fun getLoginCheckBoxUnSelectPath(): String = LOGIN_NORMAL_CHECK_BOX_PATH

    internal val isDebug: Boolean get() = debugMode

    /**
     * 初始化
     *
     * @param context 上下文
     * @param appConfig app相关配置
     * @param toolbarConfig 标题栏相关配置
     * @param permissionConfig 权限列表相关配置
     * @param isDebug 是否开启调试模式
     */
    fun init(
        context: Context,
        appConfig: AppConfig,
        toolbarConfig: ToolbarConfig = ToolbarConfig(R.drawable.ic_privacy_go_back),
        permissionConfig: PermissionConfig = PermissionConfig(true),
        isDebug: Boolean = false
    ) {
        // Stores the application context instead of the passed one, so this singleton never holds
        // an Activity.
        mApplication = context.applicationContext
        mAppConfig = appConfig
        debugMode = isDebug
        mToolbarConfig = toolbarConfig
        mPermissionConfig = permissionConfig
        mRetrofit = HttpManager.createRetrofit()
        mService = mRetrofit.create(PrivacyService::class.java)
        ProtocolManager.init()
        // Assigned after all setup, so if an earlier step throws, the guarded methods stay
        // disabled.
        hasInit = true
    }

    /**
     * 设置隐私协议后台环境。product(正式环境：默认值）、beta(测试环境)、develop(开发环境)
     *
     * @param value product、beta、develop
     */
    fun setEnvironment(value: String) {
        // "beta" is in the list and switches the environment; "staging" is not, so the current
        // value stays.
        if (mEnvironmentArray.contains(value)) {
            mEnvironment = value
        }
    }

    /**
     * 注册注销监听
     */
    fun registerPrivacyLogout(listener: OnPrivacyLogoutListener) {
        // Only one listener is kept, and a second registration replaces the first.
        onPrivacyLogoutListener = listener
    }

    /**
     * 移除注销监听
     */
    fun unRegisterPrivacyLogout() {
        onPrivacyLogoutListener = null
    }

    /**
     * 关闭当前应用
     */
    fun onExitApp() {
        // Finishes every task of this app and removes it from recents; any exception is printed
        // and swallowed, so the call never throws.
        try {
            val activityManager = mApplication.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // An empty list is used when no task list comes back, which simply skips the loop.
            val appTasks = activityManager.appTasks ?: arrayListOf()
            for (appTask in appTasks) {
                appTask.finishAndRemoveTask()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 进入隐私注销页面
     *
     * @param context 上下文
     * @param authorization 用户token
     */
    internal fun onOpenPrivacyLogout(context: Context, authorization: String) {
        if (!hasInit) return
        val intent = Intent(context, PrivacyLogoutActivity::class.java)
        intent.putExtra(PrivacyConst.KEY_USER_AUTHORIZATION, authorization)
        context.startActivity(intent)
    }

    /**
     * 记录用户已请求注销
     */
    fun onRequestUserLogout(number: String) {
        if (!hasInit) return
        val sharedPreferences = mApplication.getSharedPreferences(PRIVACY_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        val edit = sharedPreferences.edit()
        // The key joins the prefix and the number, so number 123 gives "privacy_logout_prefix-123"
        // and each number has its own flag.
        edit.putBoolean("$PRIVACY_LOGOUT_PREFIX-$number", true)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following onQueryUserLogout already returns true.
        edit.apply()
    }

    /**
     * 查询用户是否已请求注销
     *
     * @return 用户是否已请求注销
     */
    fun onQueryUserLogout(number: String): Boolean {
        if (!hasInit) return false
        val sharedPreferences = mApplication.getSharedPreferences(PRIVACY_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean("$PRIVACY_LOGOUT_PREFIX-$number", false)
    }

    /**
     * 获取最新协议信息
     *
     * 控制十分钟更新一次，防止频繁更新
     */
    fun getUpdateProtocolInfo() {
        if (!hasInit) return
        val updateUrl = mAppConfig.updateUrl
        // An empty update URL disables protocol updates entirely.
        if (updateUrl.isEmpty()) return
        val nowTime = System.currentTimeMillis()
        // With the 600000 ms interval, a call 5 minutes after the last request returns here, while
        // a call 11 minutes after it goes on.
        if (nowTime - lastUpdateTime < UPDATE_TIME_INTERVAL) return
        // The time is recorded before the request is sent, so a failed request still blocks new
        // attempts for the full interval.
        lastUpdateTime = nowTime
        // The request runs on the IO scheduler and its result arrives on the main thread; only a
        // success reaches ProtocolManager, and any error is left to NetworkObserver.
        mService.getAppUpdateInfo(updateUrl).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : NetworkObserver<AppUpdateAllBean>() {
            override fun onSuccess(data: AppUpdateAllBean) {
                super.onSuccess(data)
                ProtocolManager.onUpdateProtocolInfo(data)
            }
        })
    }

    /**
     * 返回用户是否同意隐私协议
     *
     * @return 用户是否同意隐私协议
     */
    fun isAgreeProtocol(): Boolean {
        if (!hasInit) return false
        return ProtocolManager.hasUserAgreeProtocol()
    }

    /**
     * 进入权限清单页面
     *
     * @param context 上下文
     * @param authorization 用户token
     */
    fun onOpenPermission(context: Context, authorization: String) {
        if (!hasInit) return
        val intent = Intent(context, PermissionListActivity::class.java)
        intent.putExtra(PrivacyConst.KEY_USER_AUTHORIZATION, authorization)
        context.startActivity(intent)
    }

    /**
     * 进入用户协议页面
     *
     * @param context 上下文
     */
    fun onOpenServiceProtocol(context: Context) {
        if (!hasInit) return
        ProtocolDetailActivity.launch(context, ProtocolConst.TYPE_SERVICE_PROTOCOL)
    }

    /**
     * 进入隐私协议页面
     *
     * @param context 上下文
     */
    fun onOpenPrivacyProtocol(context: Context) {
        if (!hasInit) return
        ProtocolDetailActivity.launch(context, ProtocolConst.TYPE_PRIVACY_PROTOCOL)
    }

    /**
     * 获取新版用户协议中的html路径
     *
     * @param default 无最新路径时的默认值
     *
     * @return 最新用户协议路径
     */
    fun getNewestServiceProtocolUrl(default: String): String = ProtocolManager.getServiceProtocolUrl() ?: default

    /**
     * 获取新版隐私协议中的html路径
     *
     * @param default 无最新路径时的默认值
     *
     * @return 最新隐私协议路径
     */
    fun getNewestPrivacyProtocolUrl(default: String): String = ProtocolManager.getPrivacyProtocolUrl() ?: default

    /**
     * 返回用户是否同意登录界面的用户协议及隐私协议
     *
     * @return 用户是否同意登录界面的用户协议及隐私协议
     */
    fun isUserAgreeLogin(): Boolean = mAgreeLoginLiveData.value ?: false

    /**
     * 更新用户 是否同意登录界面的用户协议及隐私协议 的状态
     *
     * @param value 最新的状态
     */
    fun updateAgreeLoginState(value: Boolean) {
        // LiveData.setValue must be called on the main thread; it notifies observers of
        // getAgreeLoginLiveData right away.
        mAgreeLoginLiveData.value = value
    }
}
