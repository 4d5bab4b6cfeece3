/*
 * Collects a child's name and gender on a login step, prefilling both from stored preferences and
 * passing them to the activity-scoped LoginViewModel once both are valid. onViewCreated gets the
 * view model before initView, because initView observes its error LiveData. initData then calls
 * showGender, which sets the gender field that the next-button listener checks. A looping animator
 * slides the meteor view across the screen until onDestroy cancels it, and errors from the view
 * model appear as toasts through showToast.
 */
package com.pridenia.english.page.login

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.pridenia.english.R
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.page.base.BaseFragment

import hx.infrastructure.android.content.getScreenWidth
import hx.infrastructure.android.graphics.roundColorDrawable

import org.koin.android.ext.android.getKoin

/**
 * 宝宝昵称和性别页
 *
 */
class ChildNameGenderFragment : BaseFragment(R.layout.fragment_childname_gender) {


    /**
     * Resolved from Koin on first access, which happens in initData.
     */
    private val userPrefs : UserPrefs by lazy {
        getKoin().get()
    }

    private lateinit var vm: LoginViewModel


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so fragments of the same activity share this LoginViewModel
        // instance.
        vm = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)

        // initView runs first so listeners, the animator and the error observer are in place
        // before initData fills in the stored values.
        initView()
        initData()

    }


    override fun onDestroy() {
        // Stops the infinitely repeating animator started in initView, whose update listener
        // reaches into the view on every frame.
        animator.cancel()
        super.onDestroy()
    }

    private fun initData() {

        showGender(userPrefs.gender)

        val childName: String = userPrefs.childName
        val etChildName: AppCompatEditText = requireView().findViewById(R.id.child_name_input)
        etChildName.setText(childName)
    }


    /**
     * Shared by btn_next and btn_next_bg. The name is checked first, then the gender. For example,
     * the name "Lily" with gender still 0 shows the gender prompt and sends nothing.
     */
    private val clickNext = View.OnClickListener {

        val etChildName: AppCompatEditText = requireView().findViewById(R.id.child_name_input)

        // The text is not trimmed, so a name made only of spaces passes the empty check.
        val childName: String = etChildName.editableText?.toString() ?: ""
        if (childName.isEmpty()) {
            showToast("请输入名称")
            return@OnClickListener
        }

        // 1 为男，2 为女
        if (gender != 1 && gender != 2) {
            showToast("请选择性别")
            return@OnClickListener
        }

        vm.updateChildNameAndGender(childName, gender)
    }


    private lateinit var animator: ValueAnimator
    private fun initView() {


        // Moves translationX from the screen width (or 500 without a context) to -500 over 10
        // seconds at constant speed, restarting at the right edge each cycle.
        animator = ValueAnimator.ofFloat(
            context?.getScreenWidth()?.toFloat() ?: 500f, -500f
        ).apply {
            duration = 10_000  //时长单位毫秒

            interpolator = LinearInterpolator()

            addUpdateListener {
                requireView().findViewById<View>(R.id.meteor).translationX =
                    it.animatedValue as Float
                requireView().findViewById<View>(R.id.meteor).translationY = 50f
            }

            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART

            start()
        }


        requireView().findViewById<AppCompatEditText>(R.id.child_name_input).apply {


            // The light grey fill gets 22dp corners, converted to pixels for the display density.
            background = roundColorDrawable(
                0xFFF6F6F6.toInt(),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 22f,
                    resources.displayMetrics
                )
            )

            val MAXLENGTH = 10
            // 超出最大字符数时截断
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Pasting 13 characters deletes indices 10 to 12, rewrites the field and moves the
                // cursor to the end. setText fires this watcher again, but the length is then 10,
                // so the branch is skipped.
                override fun afterTextChanged(s: Editable) {
                    // 最大字符
                    val length = s.length

                    if (length > MAXLENGTH) {
                        s.delete(MAXLENGTH, length)

                        requireView().findViewById<AppCompatEditText>(R.id.child_name_input)
                            .setText(s)
                        requireView().findViewById<AppCompatEditText>(R.id.child_name_input)
                            .setSelection(s.length)
                    }

                }

            })
        }

        // A tap only records the choice in memory; nothing is sent until the next button passes
        // validation.
        requireView().findViewById<AppCompatImageView>(R.id.male).apply {
            setOnClickListener {
                showGender(1)
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.female).apply {
            setOnClickListener {
                showGender(2)
            }
        }


        requireView().findViewById<View>(R.id.btn_next).setOnClickListener(clickNext)
        requireView().findViewById<View>(R.id.btn_next_bg).setOnClickListener(clickNext)

        Glide.with(this).load(R.drawable.login_profile_elephant)
            .into(requireView().findViewById<AppCompatImageView>(R.id.elephant))

        // ApiException uses errorMsg and other errors use message, with a fixed fallback when that
        // is null.
        vm.updateUserInfoError.observe(viewLifecycleOwner, Observer<Throwable> {
            it?.let {
                showToast((if (it is ApiException) it.errorMsg else it.message) ?: "设置名称及性别失败")
            }
        })

    }

    /**
     * 0 means no choice has been made; only 1 and 2 pass the check in clickNext.
     */
    private var gender = 0


    /**
     * Any value other than 1 or 2 leaves both icons unselected but is still stored.
     */
    private fun showGender(gender: Int) {

        this.gender = gender

        requireView().findViewById<AppCompatImageView>(R.id.male).apply {
            isSelected = gender == 1
        }

        requireView().findViewById<AppCompatImageView>(R.id.female).apply {
            isSelected = gender == 2
        }
    }

    // 在主线程弹出短提示
    private fun showToast(msg: String) {
        // Uses the activity first, then the context; with neither, the toast is dropped.
        val context: Context = activity ?: context ?: return
        // Calls from other threads are posted to a main-looper Handler, so the toast is always
        // shown from the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
