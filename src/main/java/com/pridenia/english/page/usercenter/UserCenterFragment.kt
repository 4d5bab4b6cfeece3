/*
 * Shows the user's avatar, name and student number, first from the cached UserPrefs and then from
 * the shared UserCenterViewModel's userInfo whenever it emits. The ViewModel is fetched in
 * onViewCreated before initView runs, because initView observes it. Taps on the avatar, settings
 * and feedback entries each replace the container with another fragment and push that transaction
 * onto the back stack.
 */
package com.pridenia.english.page.usercenter

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment
import hx.infrastructure.android.graphics.roundColorDrawable
import hx.infrastructure.glide.loadPic
import org.koin.android.ext.android.inject

class UserCenterFragment : BaseFragment(R.layout.fragment_user_center) {

    private lateinit var vm: UserCenterViewModel

    private val userPrefs: UserPrefs by inject()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so other fragments in the same activity get this same instance
        // and its userInfo.
        vm = ViewModelProvider(requireActivity())[UserCenterViewModel::class.java]

        initView()
    }

    private fun initView() {
        // The dp value is converted to pixels for the current screen density, e.g. 36.5dp at
        // density 2.0 gives 73px.
        requireView().findViewById<View>(R.id.avatar).background = roundColorDrawable(
            Color.WHITE,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                36.5f,
                resources.displayMetrics
            )
        )

        // Cached values fill the header at once, so it is not blank while waiting; the observer
        // below overwrites them when userInfo emits.
        showAvatar(userPrefs.avatarUrl)
        requireView().findViewById<AppCompatTextView>(R.id.name).text = userPrefs.childName
        requireView().findViewById<AppCompatTextView>(R.id.student_id).text =
            "学号：${userPrefs.number}"

        requireView().findViewById<View>(R.id.frame).background = roundColorDrawable(
            Color.WHITE,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                resources.displayMetrics
            )
        )
        requireView().findViewById<View>(R.id.avatar).setOnClickListener {
            // addToBackStack(null) lets Back return to this screen instead of dropping the
            // replaced fragment.
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, UserProfileFragment())
                .addToBackStack(null)
                .commit()
        }
        requireView().findViewById<EntryView>(R.id.vSettings).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, SettingsFragment())
                .addToBackStack(null)
                .commit()
        }
        requireView().findViewById<EntryView>(R.id.vFeedback).setOnClickListener {
            parentFragmentManager.beginTransaction()
                .replace(R.id.container, FeedbackFragment())
                .addToBackStack(null)
                .commit()
        }

        // Tied to viewLifecycleOwner so updates stop once this view is destroyed. A null emission
        // leaves the shown values as they are, and a null avatarUrl keeps the current picture.
        vm.userInfo.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                requireView().findViewById<AppCompatTextView>(R.id.name).text = it.userInfo.childName
                it.userInfo.avatarUrl?.let { url ->
                    showAvatar(url)
                }
                requireView().findViewById<AppCompatTextView>(R.id.student_id).text =
                    "学号：${it.userInfo.number}"
            }
        })
    }

    private fun showAvatar(avatarUrl: String) {
        // The image is drawn as an oval with a 2f white border, and the default avatar drawable is
        // passed as its thumbnail.
        requireView().findViewById<View>(R.id.avatar).loadPic(avatarUrl) {
            transform {
                ovalWithBorder(2f, R.color.white)
            }
            thumbnail(R.drawable.ic_user_center_default_avatar)
        }
    }
}
