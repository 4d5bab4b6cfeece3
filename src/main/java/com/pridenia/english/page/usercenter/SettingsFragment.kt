/*
 * Settings screen: onCreate collects the app-specific external directories treated as cache, then
 * onViewCreated obtains the activity-scoped UserCenterViewModel and initView wires each entry row.
 * The clear-cache row shows the total size of those directories and deletes them after a
 * confirmation dialog. The other rows open the service and privacy protocols, the permissions
 * page, the update screen, or a logout confirmation. initView also observes logoutError, and each
 * emission calls cocosLoginFailed, posts LogoutEvent and finishes the host activity.
 */
package com.pridenia.english.page.usercenter

import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.privenix.privacy.PrivacyManager
import com.pridenia.english.app.LogoutEvent
import com.pridenia.english.cocos.cocosLoginFailed
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.ext.calculateSize
import com.pridenia.english.ext.deleteFile
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment
import com.pridenia.english.page.update.UpdateActivity
import com.pridenia.english.widget.BaseDialog

import hx.infrastructure.android.graphics.roundColorDrawable
import hx.infrastructure.app.versionName

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class SettingsFragment : BaseFragment(R.layout.fragment_settings) {

    private val userPrefs: UserPrefs by inject()
    /**
     * Assigned in onViewCreated and scoped to the activity, so fragments of the same activity that
     * request this class share one instance; it must not be read before onViewCreated runs.
     */
    private lateinit var vm: UserCenterViewModel

    // Directories whose contents are counted and removed by "clear cache"
    private val cacheFileDirs: MutableList<File> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            // getExternalFilesDir and externalCacheDir can return null when external storage is
            // unavailable, so such entries are skipped and the list may hold zero to three
            // directories.
            it.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.let(cacheFileDirs::add)
            it.getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.let(cacheFileDirs::add)
            it.externalCacheDir?.let(cacheFileDirs::add)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vm = ViewModelProvider(requireActivity())[UserCenterViewModel::class.java]
        initView()
    }

    private fun initView() {
        requireView().findViewById<LinearLayout>(R.id.vEntries).apply {
            // The second argument is 20dp converted to pixels with the screen density; at density
            // 3.0 that is 60px.
            background = roundColorDrawable(
                Color.WHITE,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    20f,
                    this@SettingsFragment.resources.displayMetrics
                )
            )
        }
        // The replacement is added to the back stack, so pressing back returns to this settings
        // screen.
        requireView().findViewById<EntryView>(R.id.about).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, AboutFragment())
                .addToBackStack(null)
                .commit()
        }
        requireView().findViewById<EntryView>(R.id.clear_cache).apply {
            // Sizes are summed in bytes and divided by 1024 twice, then shown with one decimal;
            // 5,767,168 bytes gives "5.5M". String.format uses the default locale, so the decimal
            // separator can be a comma.
            setRightText(String.format("%.1fM", cacheFileDirs.sumOf { it.calculateSize() } / 1024.0 / 1024.0))
            setOnClickListener {
                BaseDialog(requireActivity())
                    .title("是否清除缓存？")
                    .positiveText("确认")
                    .positiveListener { dialog, _ ->
                        dialog.dismiss()
                        cacheFileDirs.forEach { it.deleteFile() }
                        // The label is set directly rather than recomputed from the directories.
                        setRightText("0.0M")
                        (activity ?: this@SettingsFragment.context)?.let {
                            // Toasts must be shown on the main thread, so the toast is posted to
                            // the main looper when the listener runs on another thread.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Toast.makeText(it, "缓存已清除", Toast.LENGTH_SHORT).show()
                            } else {
                                Handler(Looper.getMainLooper()).post {
                                    Toast.makeText(it, "缓存已清除", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                    }
                    .show()
            }
        }

        requireView().findViewById<EntryView>(R.id.agreement_service).setOnClickListener {
            PrivacyManager.onOpenServiceProtocol(requireActivity())
        }

        requireView().findViewById<EntryView>(R.id.agreement_privacy).setOnClickListener {
            PrivacyManager.onOpenPrivacyProtocol(requireActivity())
        }

        requireView().findViewById<EntryView>(R.id.permissions).setOnClickListener {
            PrivacyManager.onOpenPermission(requireActivity(), userPrefs.key)
        }

        requireView().findViewById<EntryView>(R.id.update).apply {
            setRightText("V${versionName}")
            setOnClickListener {
                UpdateActivity.start(requireActivity())
            }
        }

        requireView().findViewById<EntryView>(R.id.log_out).setOnClickListener {
            BaseDialog(requireActivity())
                .title("您确定要退出登录吗？")
                .positiveText("确定")
                .positiveListener { dialog, _ ->
                    vm.logout()
                    dialog.dismiss()
                }
                .negativeText("取消")
                .show()
        }
        // Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
        // is not registered twice when the view is recreated.
        vm.logoutError.observe(viewLifecycleOwner, Observer {
            cocosLoginFailed()
            EventBus.getDefault().post(LogoutEvent)
            activity?.finish()
        })
    }
}
