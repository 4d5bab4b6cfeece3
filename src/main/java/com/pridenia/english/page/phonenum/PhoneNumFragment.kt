/*
 * Lets the user enter a phone number and an SMS verification code, then either binds that number
 * to the account or logs in with it, depending on the arguments given to create. All network work
 * goes through the activity-scoped LoginViewModel: clicks call its request, bind and login
 * methods, and LiveData observers react to the results. Verification-code success starts a resend
 * countdown driven by LeakProofHandler, which calls back into handleMessage once per second.
 * updateNext recomputes the enabled state of the next buttons and the code button whenever either
 * input changes.
 */
package com.pridenia.english.page.phonenum

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pridenia.english.app.LeakProofHandler
import com.pridenia.english.audio.AudioPlayerManager
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment
import com.pridenia.english.page.login.LoginViewModel

import hx.infrastructure.android.graphics.roundColorDrawable

import java.util.concurrent.TimeUnit

/**
 * The fragment passes itself to LeakProofHandler as the listener, so handleMessage runs for each
 * message the handler sends.
 */
class PhoneNumFragment : BaseFragment(R.layout.fragment_phone_num), LeakProofHandler.Listener {

    private lateinit var handler: LeakProofHandler
    /**
     * Seconds left before the code may be requested again; only handleMessage changes it.
     */
    private var countDown = COUNT_DOWN
    /**
     * True while the countdown runs; updateNext reads it to keep the code button disabled until
     * the countdown ends.
     */
    private var inCountDown = false
    private var bindPhoneNum = true
    private var bindPhoneNumKey: String? = null
    private lateinit var vm: LoginViewModel

    private val phoneNum: String
        get() = requireView().findViewById<AppCompatEditText>(R.id.input_phone_num).text?.toString() ?: ""

    private val verificationCode: String
        get() = requireView().findViewById<AppCompatEditText>(R.id.input_verification_code).text?.toString() ?: ""

    companion object {
        private const val COUNT_DOWN = 60
        private val ONE_SECOND = TimeUnit.SECONDS.toMillis(1)
        private const val BIND_PHONE_NUM = "bindPhoneNum"
        private const val BIND_PHONE_NUM_KEY = "bindPhoneNumKey"

        /**
         * Builds the fragment with its mode stored in the arguments bundle; onViewCreated reads
         * them back.
         */
        fun create(bindPhoneNum: Boolean = true, bindKey: String? = null): PhoneNumFragment {
            val fragment = PhoneNumFragment()
            val argument = Bundle()
            argument.putBoolean(BIND_PHONE_NUM, bindPhoneNum)
            argument.putString(BIND_PHONE_NUM_KEY, bindKey)
            fragment.arguments = argument
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handler = LeakProofHandler(this)

        // The true fallback applies only when there are no arguments; a bundle without this key
        // yields false from getBoolean.
        bindPhoneNum = arguments?.getBoolean(BIND_PHONE_NUM) ?: true
        bindPhoneNumKey = arguments?.getString(BIND_PHONE_NUM_KEY)
        vm = ViewModelProvider(requireActivity())[LoginViewModel::class.java]

        initView()
        initData()
        playSound()
    }

    /**
     * Drops pending countdown ticks, because handleMessage calls requireView and reschedules
     * itself.
     */
    override fun onDestroy() {
        handler.removeMessages(0)
        super.onDestroy()
    }

    // Ticks once per second until the verification code may be requested again
    override fun handleMessage(msg: Message) {
        // The first tick of a run resets the counter to 60 and disables the button, so a new run
        // always starts from the full count.
        if (!inCountDown) {
            inCountDown = true
            countDown = COUNT_DOWN
            requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).isEnabled = false
        }

        // Trace: the first tick shows 60 and leaves 59, and the tick that shows 1 leaves 0. The
        // next tick, about 60 seconds after the start, lands here, ends the run and does not
        // reschedule.
        if (countDown == 0) {
            inCountDown = false
            requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).isEnabled = true
            requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).text = "获取验证码"
            return
        }

        requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).text = countDown.toString()
        countDown--

        handler.sendEmptyMessageDelayed(0, ONE_SECOND)
    }

    private fun initView() {
        requireView().findViewById<View>(R.id.back).setOnClickListener {
            activity?.onBackPressed()
        }

        if (!bindPhoneNum) {
            requireView().findViewById<AppCompatTextView>(R.id.title).text = "手机号登录"
        }

        // The same rounded grey background with a 22dp corner radius is used for both inputs.
        run {
            val editText = requireView().findViewById<AppCompatEditText>(R.id.input_verification_code)
            editText.background = roundColorDrawable(0XFFF6F6F6.toInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, resources.displayMetrics))
        }
        val editText = requireView().findViewById<AppCompatEditText>(R.id.input_phone_num)
        editText.background = roundColorDrawable(0XFFF6F6F6.toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, editText.resources.displayMetrics))
        // Any edit to the phone number, including the setText at the end of initView, calls
        // updateNext.
        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                updateNext()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        editText.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE)
        // Returning true for the done action marks it as handled; the keyboard is hidden through
        // the focused view's window token, or through a new detached View when nothing has focus.
        editText.setOnEditorActionListener { _, actionId, _ ->
            if(actionId == EditorInfo.IME_ACTION_DONE){
                (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .hideSoftInputFromWindow((requireActivity().currentFocus ?: View(activity)).windowToken, 0)
                    true
            } else
                false
        }

        val input = requireView().findViewById<AppCompatEditText>(R.id.input_verification_code)
        input.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                updateNext()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
        // One action serves both next views; in bind mode a null key is sent as an empty string.
        val listener = {
            if (bindPhoneNum) {
                vm.bindPhoneNum(phoneNum, verificationCode, bindPhoneNumKey ?: "")
            } else {
                vm.loginByPhone(phoneNum, verificationCode)
            }
        }
        requireView().findViewById<View>(R.id.btn_next).setOnClickListener {
            listener.invoke()
        }
        requireView().findViewById<View>(R.id.btn_next_bg).setOnClickListener {
            listener.invoke()
        }

        // Disabled right away so repeat taps do nothing while the request is in flight; the
        // observers in initData enable it again on error or after the countdown.
        requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).setOnClickListener {
            requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).isEnabled = false
            vm.requestVerificationCode(phoneNum)
        }

        // The setText runs after the text watcher is added, so the first updateNext call sets the
        // initial button states even when no number is saved.
        val savedPhoneNum = vm.userInfo.value?.userInfo?.phoneNum ?: ""
        requireView().findViewById<AppCompatEditText>(R.id.input_phone_num).setText(savedPhoneNum)
    }

    private fun initData() {
        vm.verificationCode.observe(viewLifecycleOwner, Observer {
            // Only a true value starts the countdown; false or null leaves the button as it is.
            if (it == true) {
                requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).isEnabled = false
                handler.sendEmptyMessage(0)
            }
        })
        // Any emission, null included, re-enables the code button; a toast appears only for a
        // non-null error.
        vm.verificationCodeError.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).isEnabled = true
            if (it != null) {
                // An ApiException shows its errorMsg; any other error shows its message; either
                // being null falls back to the default text.
                val msg = (if (it is ApiException) it.errorMsg else it.message) ?: "获取验证码失败"
                (activity ?: context)?.let { ctx ->
                    if (Looper.myLooper() == Looper.getMainLooper())
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                    else
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                        }
                }
            }
        })
        vm.updateUserInfoError.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                val msg = (if (it is ApiException) it.errorMsg else it.message) ?: "设置手机号失败"
                (activity ?: context)?.let { ctx ->
                    if (Looper.myLooper() == Looper.getMainLooper())
                        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                    else
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
                        }
                }
            }
        })
        // Fills the phone field again only when the saved number is non-empty, unlike initView,
        // which may set an empty string.
        vm.userInfo.value?.let { userInfoData ->
            userInfoData.userInfo?.let {
                it.phoneNum?.takeIf { it.isNotEmpty() }?.let {
                    requireView().findViewById<AppCompatEditText>(R.id.input_phone_num).setText(it)
                }
            }
        }
    }

    private fun updateNext(){
        val phone = phoneNum
        val code = verificationCode
        val next = requireView().findViewById<View>(R.id.btn_next)
        val nextBg = requireView().findViewById<View>(R.id.btn_next_bg)
        // Both next views need exactly 11 characters and any code. A 10-character number disables
        // them even when a code is present.
        if (phone.length == 11 && code.isNotEmpty()) {
            next.isEnabled = true
            nextBg.isEnabled = true
        } else {
            next.isEnabled = false
            nextBg.isEnabled = false
        }
        // The code button depends on length alone, not on the code field, and stays off while a
        // countdown runs.
        requireView().findViewById<AppCompatTextView>(R.id.get_verification_code).isEnabled =
            phone.length == 11 && !inCountDown
    }

    private fun playSound() {
        // The prompt sound plays only in login mode, once the player finishes async preparation.
        if(bindPhoneNum) return
        AudioPlayerManager()
            .obtain(requireActivity().assets.openFd("login_by_phone.mp3"))
            .prepareAsync()
            .onPrepared {
                start()
            }
    }
}
