/*
 * Lets the user pick a birthday with a DatePicker and sends it to a LoginViewModel shared with the
 * host activity. The ViewModel is fetched first because the click handler and initData both read
 * vm. The picker starts at the stored birthday, or at a date about three years ago if that
 * birthday is before 1 January 2000. Tapping either next view sends the picked date. Update errors
 * from the ViewModel are shown as toasts, posted to the main thread when needed.
 */
package com.pridenia.english.page.login

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.pridenia.english.R
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.page.base.BaseFragment
import com.pridenia.english.page.birthdayToCalendar
import com.pridenia.english.page.getBirthdayString
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * 设置生日
 */
class BirthdayFragment : BaseFragment(R.layout.fragment_birthday) {

    /**
     * Set in onViewCreated before initView and initData run; reading it earlier throws.
     */
    private lateinit var vm: LoginViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity shares one instance with other fragments of that activity, so
        // user info loaded earlier is visible here.
        vm = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        initView()
        initData()
    }


    //
    // 视图
    //
    private fun initView() {
        // The button and its background view share one listener, so a tap on either submits the
        // date.
        requireView().findViewById<View>(R.id.btn_next).setOnClickListener(nextClick)
        requireView().findViewById<View>(R.id.btn_next_bg).setOnClickListener(nextClick)

        Glide.with(this).load(R.drawable.login_profile_elephant).into(requireView().findViewById<AppCompatImageView>(R.id.elephant))
    }

    //
    // 数据
    //
    private fun initData() {
        val userInfoData = vm.userInfo.value

        // A missing user info or birthday becomes an empty string and is parsed inside the try
        // below, so any parse exception is caught.
        val birthday = userInfoData?.userInfo?.birthday ?: ""

        try {
            var calendar = birthday.birthdayToCalendar(0)

            val calendar4min = Calendar.getInstance()
            // Months are zero-based, so 0 is January; the time of day stays as the current time.
            calendar4min.set(2000, 0, 1)

            // For example, a stored birthday of 10 June 1995 is earlier than the limit and is
            // replaced, while a 2018 birthday is kept.
            if (calendar.time < calendar4min.time) {
                calendar = Calendar.getInstance()
                // 365 × 3 = 1095 days back from now; leap days are not counted.
                calendar.time = Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(365 * 3))
            }

            requireView().findViewById<DatePicker>(R.id.date_picker).updateDate(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        } catch (e: Exception) {
            // After a failure the picker keeps the date it already shows.
            Timber.e(e, "生日格式错误：$birthday")
        }

        // Tying the observer to viewLifecycleOwner stops callbacks once this view is destroyed.
        vm.updateUserInfoError.observe(viewLifecycleOwner, Observer { error ->
            if (error != null) {
                // Uses the ApiException's errorMsg, otherwise the throwable's message; if that is
                // null, a fixed fallback text is shown.
                val errorMsg = (if (error is ApiException) error.errorMsg else error.message) ?: "设置生日"
                // The activity is preferred; when both it and the context are null, no toast is
                // shown.
                val ctx: Context? = activity ?: context
                if (ctx != null) {
                    // Toasts must be shown on the main thread
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(ctx, errorMsg, Toast.LENGTH_SHORT).show()
                    } else {
                        // When not on the main thread, a short toast is posted to the main looper.
                        Handler(Looper.getMainLooper()).post(ToastRunnable(ctx, errorMsg, false))
                    }
                }
            }
        })
    }

    //
    // 动作
    //
    private val nextClick = View.OnClickListener {
        // The picker's current date is formatted by getBirthdayString and passed to the ViewModel.
        val birthday = requireView().findViewById<DatePicker>(R.id.date_picker).getBirthdayString()
        vm.updateBirthday(birthday)
    }
}
