/*
 * Hosts a full-screen Cocos2dx fragment and serves as the native side of its bridge: it registers
 * with EventBus in onCreate, and its main-thread @Subscribe handlers turn events into native work
 * such as audio playback, speech evaluation, upload of recordings, permission requests, login,
 * update and privacy pages. callCocos sends JavaScript back into the engine, and helpers such as
 * cocosAudioComplete and cocosRequestPermission report results. Remote JSON requested through
 * vm.getString(url) returns through the LiveData observed in init. After a two-second delay, init
 * adds the native fragments one per idle pass and then asks the view model to check for updates.
 */
package com.pridenia.english

import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.lanvatia.Speech
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.protocol.ProtocolDialog
import com.pridenia.english.cocos.BeginRecordEvent
import com.pridenia.english.cocos.CallCocosEvent
import com.pridenia.english.cocos.ChangeTransparent
import com.pridenia.english.cocos.CheckUpdateEvent
import com.pridenia.english.cocos.ClearPreloadAudioFiles
import com.pridenia.english.cocos.GetRemoteJson
import com.pridenia.english.cocos.LoginEvent
import com.pridenia.english.cocos.OpenPrivacy
import com.pridenia.english.cocos.OpenService
import com.pridenia.english.cocos.PlayAudio
import com.pridenia.english.cocos.PreloadAudioFiles
import com.pridenia.english.cocos.RequestPermissionEvent
import com.pridenia.english.cocos.StopRecordEvent
import com.pridenia.english.cocos.UmengEvent
import com.pridenia.english.cocos.UploadAudioEvent
import com.pridenia.english.cocos.UploadFileEvent
import com.pridenia.english.cocos.cocosAudioComplete
import com.pridenia.english.cocos.cocosRemoteJsonData
import com.pridenia.english.cocos.cocosRequestPermission
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseActivity
import com.pridenia.english.page.login.LoginActivity
import com.pridenia.english.page.main.AudioFragment
import com.pridenia.english.page.main.MainFragment
import com.pridenia.english.page.main.ScatterFragment
import com.pridenia.english.page.update.UpdateActivity
import com.pridenia.english.usecase.UploadFileUseCase
import java.io.IOException
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.cocos2dx.lib.MyCocos2dxFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.getKoin
import timber.log.Timber

class MainActivity : BaseActivity() {
    private lateinit var vm: MainViewModel
    /**
     * Stays -1 until a RequestPermissionEvent arrives. Only types 0 and 1 are reported back to
     * Cocos, and a second request made before the first result overwrites it.
     */
    private var permissionType = -1
    private var privacyDialog: ProtocolDialog? = null
    /**
     * The first access in each activity instance fetches the Speech singleton and calls init() on
     * it, so a recreated activity calls init() again on the same instance.
     */
    private val speech by lazy {
        Speech.getInstance().also { it.init() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val topColor = ContextCompat.getColor(this, android.R.color.transparent)
        // statusBarColor is only available from Lollipop, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            window.statusBarColor = topColor
        val decorView = window.decorView
        // setSystemUiVisibility() 表示View需要显示的内容，而不是隐藏内容
        // 【SYSTEM_UI_FLAG_LAYOUT_STABLE】标记需要window 以标准的方式布局内容
        // 【SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN】标记出现状态栏的时候，window 布局使用完整的屏幕
        decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        setContentView(R.layout.activity_main)
        // Keeps the screen on while the game container is attached.
        findViewById<FrameLayout>(R.id.container).keepScreenOn = true

        vm = ViewModelProvider(this)[MainViewModel::class.java]

        EventBus.getDefault().register(this)
        val fm = supportFragmentManager
        // After recreation the fragment manager has already restored the fragment under
        // FRAGMENT_TAG, so it is reused rather than a second engine fragment being added.
        val cocosFragment =
            (fm.findFragmentByTag(FRAGMENT_TAG) as? MyCocos2dxFragment) ?: MyCocos2dxFragment()
        // callCocos reads this lateinit field, so it must be set before any CallCocosEvent is
        // handled.
        this.cocosFragment = cocosFragment
        // FragmentManager 管理类，开启新的Fragment处理事件
        val transaction = fm.beginTransaction()
        // A restored fragment is already added, and adding it again with the same instance would
        // fail, so it is only shown.
        if (cocosFragment.isAdded) {
            transaction.show(cocosFragment)
        } else {
            transaction.add(R.id.container, cocosFragment, FRAGMENT_TAG)
        }
        transaction.commit()

        init()
    }

    override fun onDestroy() {
        // The speech engine belongs to the process-wide Speech singleton and outlives this
        // activity, so a recreated MainActivity can still score.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only requests made by requestPermission use this code.
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> {
                // An empty grantResults means the request was interrupted, which counts as denied.
                if (grantResults.isEmpty() || !grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                    // The toast is shown directly on the main looper and posted to it from any
                    // other thread.
                    if (Looper.myLooper() == Looper.getMainLooper())
                        Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show()
                    else
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(this, "权限被拒绝", Toast.LENGTH_SHORT).show()
                        }
                    // For example, denying a type 1 request calls cocosRequestPermission(1,
                    // false).
                    when (permissionType) {
                        0, 1 -> cocosRequestPermission(permissionType, false)
                    }
                } else {
                    when (permissionType) {
                        0, 1 -> cocosRequestPermission(permissionType, true)
                    }
                }
            }
        }
    }

    private lateinit var cocosFragment: MyCocos2dxFragment

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun callCocos(event: CallCocosEvent) {
        if (event.print) {
            Timber.i("callCocos: ${event.cmd}")
        }
        // The handler is delivered on the main thread, but the script is evaluated on the engine's
        // GL thread. A failing script is logged to logService and Timber instead of propagating.
        cocosFragment.runOnGLThread {
            try {
                Cocos2dxJavascriptJavaBridge.evalString(event.cmd)
            } catch (throwable: Throwable) {
                val message = "callCocos: ${event.cmd}"
                logService.error(RuntimeException(message, throwable))
                Timber.e(throwable, message)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: LoginEvent) {
        LoginActivity.start(this, event.byWeChat)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Throws(IOException::class)
    fun playAudio(event: PlayAudio) {
        // Gets a player for the URL, prepares it asynchronously and starts it once prepared. On
        // completion the URL is passed back to Cocos so it can tell which clip ended.
        vm.audioPlayerManager
            .obtain(event.url)
            .prepareAsync()
            .onPrepared {
                start()
            }
            .onCompletion(true) {
                event.url.cocosAudioComplete()
            }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getRemoteJson(event: GetRemoteJson) {
        // The result is not returned here; it arrives through the getString() LiveData observed in
        // init.
        vm.getString(event.url)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun checkUpdate(event: CheckUpdateEvent) {
        // The update screen opens only when cached update info exists and needUpdate accepts its
        // version.
        val updateInfo = UpdateActivity.updateInfo
        if (updateInfo != null && UpdateActivity.needUpdate(updateInfo.version))
            UpdateActivity.start(this, false, updateInfo)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun requestPermission(event: RequestPermissionEvent) {
        // Saved before the request so that onRequestPermissionsResult knows which type to report.
        permissionType = event.type
        ActivityCompat.requestPermissions(this, event.permissions,
            PERMISSION_REQUEST_CODE)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadAudio(event: UploadAudioEvent) {
        // Audio uploads carry an empty quizId.
        upload("")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun uploadFile(event: UploadFileEvent) {
        upload(event.quizId)
    }

    /**
     * Reads the path of the last recording from the Speech singleton and uploads it through the
     * UploadFileUseCase from Koin. Success passes the returned URL to speech.fileUploaded, or an
     * empty string when the response has no data or URL. Failure passes an empty string too, so
     * Speech sees an empty URL for either case.
     */
    private fun upload(quizId:String){
        val filePath = Speech.getInstance().soundFilePath
        Timber.i("uploadAudio: $filePath")
        getKoin()
            .get<UploadFileUseCase>()
            .execute(
                this,
                filePath,
                {
                    val url = it.data?.url ?: ""
                    speech.fileUploaded(url, quizId)
                },
                {
                    Timber.e(it, "uploadAudio: $filePath")
                    speech.fileUploaded("", quizId)
                }
            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun umengEvent(event: UmengEvent) {
        logService.event(event.event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeTransparent(event: ChangeTransparent) {
        // Switches the container between transparent and black.
        findViewById<FrameLayout>(R.id.container)
            .setBackgroundColor(if (event.transparent) Color.TRANSPARENT else Color.BLACK)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun preloadAudioFiles(event: PreloadAudioFiles) {
        vm.audioPlayerManager.preloadAudio(event.urls)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearPreloadAudioFiles(event: ClearPreloadAudioFiles) {
        vm.audioPlayerManager.clearPreloadAudioFiles()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun beginRecord(event: BeginRecordEvent) {
        speech.beginEvaluation(event.word, event.quizId, event.text)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stopRecord(event: StopRecordEvent) {
        speech.endEvaluation(event.replay)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openPrivacy(event: OpenPrivacy) {
        PrivacyManager.onOpenPrivacyProtocol(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openService(event: OpenService) {
        PrivacyManager.onOpenServiceProtocol(this)
    }

    /**
     * Runs once from onCreate, after the Cocos fragment transaction has been committed.
     */
    private fun init() {
        // Add the native fragments one per idle pass, then check for updates
        runDelay(2000) {
            Looper.myQueue().addIdleHandler {
                val mainFragment =
                    supportFragmentManager.findFragmentByTag("com.pridenia.english.page.main.MainFragment")
                if (mainFragment == null) {
                    // MainFragment is the only one placed in native_layer and so the only one with
                    // a view in the layout.
                    supportFragmentManager.beginTransaction()
                        .add(
                            R.id.native_layer,
                            MainFragment(),
                            "com.pridenia.english.page.main.MainFragment"
                        )
                        .commit()
                    return@addIdleHandler true
                } else {
                    val audioFragment =
                        supportFragmentManager.findFragmentByTag("com.pridenia.english.page.main.AudioFragment")
                    if (audioFragment == null) {
                        // Added without a container id, so this fragment has no view in the
                        // layout.
                        supportFragmentManager.beginTransaction()
                            .add(
                                AudioFragment(),
                                "com.pridenia.english.page.main.AudioFragment"
                            )
                            .commit()
                        return@addIdleHandler true
                    } else {
                        val scatterFragment =
                            supportFragmentManager.findFragmentByTag("com.pridenia.english.page.main.ScatterFragment")
                        if (scatterFragment == null) {
                            supportFragmentManager.beginTransaction()
                                .add(
                                    ScatterFragment(),
                                    "com.pridenia.english.page.main.ScatterFragment"
                                )
                                .commit()
                            return@addIdleHandler true
                        }
                    }
                }
                // Reached only once all three fragments are found by tag. Returning false
                // afterwards removes the idle handler.
                vm.checkUpdate()

                return@addIdleHandler false
            }
        }
        vm.getString().observe(this) {
            // Empty or null results are ignored, so Cocos only receives non-empty JSON.
            if (it.isNullOrEmpty()) return@observe
            Timber.i("getRemoteJson:result=$it")
            it.cocosRemoteJsonData()
        }

        // The protocol dialog appears only until the user has agreed; its reference is kept in
        // privacyDialog.
        if (!PrivacyManager.isAgreeProtocol()) {
            val dialog = ProtocolDialog(this)
            dialog.show()
            privacyDialog = dialog
        }

        PrivacyManager.registerPrivacyLogout(object : PrivacyManager.OnPrivacyLogoutListener {
            override fun onLogout() {
                // The user number is read when logout happens, not when the listener is
                // registered.
                val userNumber = getKoin().get<UserPrefs>().number
                PrivacyManager.onRequestUserLogout(userNumber)
            }
        })
    }

    private fun runDelay(delayMillis: Long, runnable: () -> Unit) {
        // Posting through the decor view runs the block on the main thread after the delay.
        window.decorView.postDelayed(runnable, delayMillis)
    }


    companion object {
        /**
         * Lets onCreate find an engine fragment restored after recreation.
         */
        private const val FRAGMENT_TAG = "MyCocos2dxFragment"
        /**
         * Matched in onRequestPermissionsResult to pick out requests made by requestPermission.
         */
        private const val PERMISSION_REQUEST_CODE = 1122
    }
}
