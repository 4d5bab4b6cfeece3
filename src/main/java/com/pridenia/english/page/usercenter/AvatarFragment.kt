/*
 * Previews a chosen image as an oval avatar and, on confirm, shows a loading dialog and asks the
 * activity-scoped view model to upload it as the new avatar. The updating flag ties that request
 * to its outcome: both observers act only while it is set, and the one that handles the outcome
 * clears it. A successful avatar update shows a toast and leaves the page, and an error shows the
 * server message when there is one. Cancel just leaves the page.
 */
package com.pridenia.english.page.usercenter

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider

import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.main.R
import com.pridenia.english.page.account.AccountViewModel
import com.pridenia.english.page.base.BaseFragment
import com.pridenia.english.widget.CommonLoadingDialog

import hx.infrastructure.glide.loadPic

import timber.log.Timber

class AvatarFragment : BaseFragment(R.layout.fragment_avatar) {
    companion object {
        private const val AVATAR_FILE_PATH = "avatarFilePath"

        /**
         * Passes the path through the arguments bundle so the system can restore it when it
         * recreates the fragment through its no-argument constructor.
         */
        fun create(avatarFilePath: String): AvatarFragment {
            val fragment = AvatarFragment()
            val args = Bundle()
            args.putString(AVATAR_FILE_PATH, avatarFilePath)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var vm: UserCenterViewModel
    private lateinit var avatarFilePath: String
    /**
     * Set only by the confirm click, so values the observers receive while no upload is in flight
     * are ignored.
     */
    private var updating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProvider(requireActivity()).get(UserCenterViewModel::class.java)
        avatarFilePath = arguments?.getString(AVATAR_FILE_PATH) ?: ""
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.cancel).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<AppCompatTextView>(R.id.ok).setOnClickListener {
            updating = true
            CommonLoadingDialog.show(this)
            vm.uploadAndUpdateAvatar(avatarFilePath)
        }

        val avatar = requireView().findViewById<AppCompatImageView>(R.id.avatar)
        avatar.loadPic(avatarFilePath) {
            transform {
                oval()
            }
        }

        // LiveData replays its current value on subscribing, and that replay returns early because
        // updating is false. A user-info change from another source during an upload still ends
        // the wait and dismisses the dialog, but shows no toast.
        vm.userInfo.observe(viewLifecycleOwner, { data ->
            if (!updating) return@observe
            updating = false

            CommonLoadingDialog.dismiss()
            if (data?.source != AccountViewModel.UserInfoSource.Avatar) return@observe
            toast("设置头像成功")

            activity?.onBackPressed()
        })
        vm.updateUserInfoError.observe(viewLifecycleOwner, { e->
            CommonLoadingDialog.dismiss()
            // The view model outlives this page: an earlier edit's error is not this upload's.
            if (e == null || !updating) return@observe
            updating = false
            Timber.e(e, "设置头像失败")
            // Prefers the server-supplied message on ApiException, and falls back to the generic
            // text when the exception is of another type or its message is null.
            val msg = if(e is ApiException) e.errorMsg else "设置头像失败"
            toast(msg ?: "设置头像失败")
        })
    }

    // Shows a short toast, posting it to the main thread when called from another thread
    private fun toast(msg: String) {
        // Returns without showing anything once the fragment has neither an activity nor a
        // context.
        val c: Context = activity ?: context ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(c, msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(c, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
