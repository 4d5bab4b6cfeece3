/*
 * Shows the user's avatar, nickname, gender and birthday as rows, first from UserPrefs and then
 * from each userInfo value of the activity-scoped UserCenterViewModel. Tapping a row opens a
 * dialog. A valid confirm calls the matching vm update and dismisses the dialog, while invalid
 * input shows a toast and leaves the dialog open. Choosing an avatar picture replaces the
 * container with AvatarFragment on the back stack. Each observed value is also passed on through
 * modifyUserInfo before the rows are redrawn.
 */
package com.pridenia.english.page.usercenter

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.pridenia.english.cocos.modifyUserInfo
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.main.R
import com.pridenia.english.page.BaseSelectPictureFragment
import com.pridenia.english.page.birthdayToCalendarOrNull
import hx.infrastructure.android.graphics.roundColorDrawable
import hx.infrastructure.glide.loadPic
import java.text.SimpleDateFormat
import java.util.Locale
import org.koin.android.ext.android.inject

class UserProfileFragment : BaseSelectPictureFragment(R.layout.fragment_user_profile) {

    /**
     * Assigned in onViewCreated before initView, which needs it for the listeners and the
     * observer.
     */
    private lateinit var vm: UserCenterViewModel
    private val userPrefs : UserPrefs by inject()
    /**
     * Each access calls requireView and findViewById, so these are usable only while the
     * fragment's view exists.
     */
    private val vEntries get() = requireView().findViewById<View>(R.id.vEntries)
    private val vAvatar get() = requireView().findViewById<EntryView>(R.id.vAvatar)
    private val vName get() = requireView().findViewById<EntryView>(R.id.vName)
    private val vGender get() = requireView().findViewById<EntryView>(R.id.vGender)
    private val vBirthday get() = requireView().findViewById<EntryView>(R.id.vBirthday)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so other fragments of the same activity get this same view model
        // instance.
        vm = ViewModelProvider(requireActivity()).get(UserCenterViewModel::class.java)
        initView()
        initData()
    }

    private fun initView() {
        vEntries.background = roundColorDrawable(
            Color.WHITE,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics)
        )
        // Fills the rows from stored preferences so they show values before the view model emits.
        showUserInfo(userPrefs.avatarUrl, userPrefs.childName, userPrefs.gender, userPrefs.birthday)

        // 更换头像
        vAvatar.setOnClickListener {
            showSelectImageDialog {
                // The selected picture is handed to AvatarFragment, and addToBackStack lets back
                // navigation return to this profile.
                parentFragmentManager.beginTransaction().replace(R.id.container, AvatarFragment.create(it))
                    .addToBackStack(null).commit()
            }
        }
        // 更换昵称
        vName.setOnClickListener {
            NicknameDialog(requireActivity()).nickname(userPrefs.childName).positiveListener { dialog, _ ->
                val nickname = (dialog as NicknameDialog).nickname
                // Only an empty nickname is rejected, so a blank but non-empty nickname is
                // accepted.
                if (nickname.isEmpty()) {
                    toast("请输入昵称")
                } else {
                    vm.updateNickname(nickname)
                    dialog.dismiss()
                }
            }.show()
        }
        // 更换性别
        vGender.setOnClickListener {
            GenderDialog(requireActivity()).gender(userPrefs.gender).positiveListener { dialog, _ ->
                val gender = (dialog as GenderDialog).gender
                // Only 1 and 2 are accepted, the same codes showUserInfo maps to its two labels;
                // any other value keeps the dialog open.
                if (gender == 1 || gender == 2) {
                    vm.updateGender(gender)
                    dialog.dismiss()
                } else {
                    toast("请选择性别")
                }
            }.show()
        }
        // 更换生日
        vBirthday.setOnClickListener {
            BirthdayDialog(requireActivity()).birthday(userPrefs.birthday).positiveListener { dialog, _ ->
                val birthday = (dialog as BirthdayDialog).getBirthday()
                if (birthday.isNotEmpty()) {
                    vm.updateBirthday(birthday)
                    dialog.dismiss()
                } else {
                    toast("请选择生日")
                }
            }.show()
        }
        // Bound to viewLifecycleOwner so updates stop once the view is destroyed; null values are
        // ignored.
        vm.userInfo.observe(viewLifecycleOwner) { userInfoModel ->
            userInfoModel?.let {
                val userInfo = userInfoModel.userInfo
                (
                    if (userInfo.token.isNullOrEmpty()) {
                        userInfo.copy(token = userPrefs.key)
                    } else {
                        userInfo
                    }
                ).modifyUserInfo()
                showUserInfo(userInfo.avatarUrl, userInfo.childName, userInfo.gender, userInfo.birthday)
            }
        }
    }

    // Short toast on the main thread, using the activity or else the fragment's context
    private fun toast(msg: String) {
        val ctx = activity ?: context ?: return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds a new ImageView on every call and sets it as the avatar row's right view. The size is
     * 30dp square, e.g. 60px at density 2.0. A null URL is loaded as an empty string, with the
     * default avatar as thumbnail and an oval transform.
     */
    private fun showUserInfo(avatarUrl: String?, name: String?, gender: Int, birthday: String?) {
        // 头像
        val imageView = ImageView(context)
        val width = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 30f, imageView.resources.displayMetrics
        ).toInt()
        val height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 30f, imageView.resources.displayMetrics
        ).toInt()
        imageView.layoutParams = FrameLayout.LayoutParams(width, height)
        imageView.loadPic(avatarUrl.orEmpty()) {
            transform { oval() }
            thumbnail(R.drawable.ic_user_center_default_avatar)
        }
        vAvatar.setRightCustomView(imageView)

        // 昵称
        vName.setRightText(name.orEmpty())

        // 性别
        vGender.setRightText(
            when(gender) {
                1 -> "男"
                2 -> "女"
                else -> "保密"
            }
        )

        // 生日
        val calendar = birthday?.birthdayToCalendarOrNull()
        // A null or unparsable birthday shows the same fallback text as an unknown gender.
        vBirthday.setRightText(
            if (calendar != null) {
                sdf.format(calendar.time)
            } else {
                "保密"
            }
        )
    }

    private fun initData() {

    }

    companion object {
        /**
         * Shared by all instances; formats a four-digit year, two-digit month and two-digit day,
         * each followed by its unit character.
         */
        private val sdf = SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA)
    }
}
