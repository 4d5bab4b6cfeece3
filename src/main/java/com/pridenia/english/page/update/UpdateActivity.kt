/*
 * Drives the app-update flow through LiveData from UpdateViewModel. Either update info passed in
 * the intent or a fresh check feeds updateInfo. If the version is not newer, the activity toasts
 * and finishes; otherwise it shows UpdateDialog, whose update action starts a download. A finished
 * download installs the APK and closes the activity. Check errors toast and finish, while download
 * errors only toast. All observers are registered in onCreate before the check is triggered.
 */
package com.pridenia.english.page.update

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.page.base.BaseActivity
import hx.infrastructure.app.versionName
import hx.infrastructure.ext.installPackage
import hx.infrastructure.util.isEmpty
import java.io.File
import kotlin.math.min
import timber.log.Timber

class UpdateActivity : BaseActivity() {

    private lateinit var vm: UpdateViewModel
    private var updateDialog: UpdateDialog? = null

    companion object {
        private const val UPDATE_INFO = "updateInfo"
        private const val FORCE = "force"
        var updateInfo: CommonService.UpdateInfo? = null

        /**
         * Compares the two versions as integers, segment by segment, and stops at the first
         * difference. For current "1.2.3-beta" and new "1.2.4", the third segment gives 3 < 4, so
         * it returns true. For "1.2" against "1.2.1", all shared segments are equal and the
         * current version is shorter, so it returns true. A non-numeric segment that gets reached
         * throws, is logged, and yields false. Only the current version is also split on "-".
         */
        fun needUpdate(newVersion: String?): Boolean {
            if (newVersion.isNullOrEmpty()) return false
            return try {
                val curVersion = versionName
                val curVs = curVersion.split(".", "-").dropLastWhile { it.isEmpty() }.toTypedArray()
                val newVs = newVersion.split(".").dropLastWhile { it.isEmpty() }.toTypedArray()
                for (i in 0 until min(curVs.size, newVs.size)) {
                    val c = curVs[i].toInt()
                    val n = newVs[i].toInt()
                    if (c < n) {
                        return true
                    } else if (c > n) {
                        return false
                    }
                }
                curVs.size < newVs.size
            } catch (e: Exception) {
                Timber.e(e, "needUpdate error")
                false
            }
        }

        /**
         * force defaults to true, and the info extra is added only when it is not null.
         */
        fun start(context: Context, force: Boolean = true, updateInfo: CommonService.UpdateInfo? = null) {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra(FORCE, force)
            if (updateInfo != null) {
                intent.putExtra(UPDATE_INFO, updateInfo)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProvider(this)[UpdateViewModel::class.java]
        vm.updateInfo.observe(this, Observer {
            it ?: return@Observer
            if (!needUpdate(it.version)) {
                // The toast is posted to the main looper when the callback is not already on the
                // main thread; the same pattern repeats below.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this@UpdateActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show()
                } else {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(this@UpdateActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show()
                    }
                }
                finish()
                return@Observer
            }
            showDialog(it)
        })

        vm.checkUpdateError.observe(this) {
            it ?: return@observe
            var msg: String? = null
            // An ApiException's own message is preferred, and the fixed text is used when it is
            // null or empty.
            if (it is ApiException) {
                msg = it.errorMsg
            }
            if (msg.isNullOrEmpty()) {
                msg = "检查更新失败"
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(this@UpdateActivity, msg, Toast.LENGTH_SHORT).show()
            } else {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(this@UpdateActivity, msg, Toast.LENGTH_SHORT).show()
                }
            }
            finish()
        }

        // Null or empty paths are ignored; otherwise the file is handed to the package installer
        // and the activity closes.
        vm.apkFilePath.observe(this, Observer {
            if (it.isNullOrEmpty()) return@Observer
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(this@UpdateActivity, "下载完成，请安装", Toast.LENGTH_SHORT).show()
            } else {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(this@UpdateActivity, "下载完成，请安装", Toast.LENGTH_SHORT).show()
                }
            }
            installPackage(File(it))
            finish()
        })

        // Unlike the check error, this handler does not finish the activity.
        vm.downloadError.observe(this) {
            it ?: return@observe
            var msg: String? = null
            if (it is ApiException) {
                msg = it.errorMsg
            }
            if (msg.isNullOrEmpty()) {
                msg = "下载更新失败"
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Toast.makeText(this@UpdateActivity, msg, Toast.LENGTH_SHORT).show()
            } else {
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(this@UpdateActivity, msg, Toast.LENGTH_SHORT).show()
                }
            }
        }

        // init
        val force = intent.getBooleanExtra(FORCE, true)
        val updateInfo = intent.getParcelableExtra<CommonService.UpdateInfo?>(UPDATE_INFO)
        // Only a non-forced start that carries info skips the network check; a forced start always
        // checks again, even when info is supplied.
        if (!force && updateInfo != null) {
            vm.updateInfo.innerSetValue(updateInfo)
        } else {
            vm.checkUpdate()
        }
    }

    override fun onDestroy() {
        updateDialog?.dismiss()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back presses are ignored while the view model's data is marked as forced.
        if (vm.data?.isForce == true) return
        super.onBackPressed()
    }

    private fun showDialog(updateInfo: CommonService.UpdateInfo) {
        // The dialog is kept so that onDestroy can dismiss it, and onDismiss clears the reference
        // again.
        UpdateDialog(this).also { updateDialog = it }
                .onCancel {
                    finish()
                }
                .onUpdate {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(this@UpdateActivity, "开始下载，请稍后...", Toast.LENGTH_SHORT).show()
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(this@UpdateActivity, "开始下载，请稍后...", Toast.LENGTH_SHORT).show()
                        }
                    }
                    // A null download URL is passed on as an empty string.
                    vm.download(updateInfo.downloadUrl ?: "")
                }
                .onDismiss {
                    updateDialog = null
                }
                .data(updateInfo)
                .show()
    }
}
