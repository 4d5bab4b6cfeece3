/*
 * Collects a text description and up to three pictures and submits them through FeedbackViewModel.
 * imageIndex carries the target slot from a slot's tap handler, through the picker in
 * BaseSelectPictureFragment, to onImageSelected. Submitting disables the button and shows a
 * loading dialog. The observers on feedbackResult and feedbackError dismiss the dialog and then
 * either re-enable the button or leave the page. vm must be assigned before initView runs, because
 * initView both calls it and observes it.
 */
package com.pridenia.english.page.usercenter

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.main.R
import com.pridenia.english.page.BaseSelectPictureFragment
import com.pridenia.english.widget.CommonLoadingDialog

import hx.infrastructure.android.graphics.roundColorDrawable

import android.widget.EditText
import android.widget.TextView

import timber.log.Timber

class FeedbackFragment : BaseSelectPictureFragment(R.layout.fragment_feedback) {

    /**
     * Created in onViewCreated before initView, which relies on it.
     */
    private lateinit var vm: FeedbackViewModel

    /**
     * Slot (0 to 2) that the next picked image fills, or -1 for the first empty slot. The slot tap
     * handlers set it and each placement resets it.
     */
    private var imageIndex = -1

    /**
     * Each getter looks the view up again on every access, so these are only usable while the
     * fragment's view exists.
     */
    private val vDesc get() = requireView().findViewById<View>(R.id.vDesc)
    private val vPhotos get() = requireView().findViewById<View>(R.id.vPhotos)
    private val vSubmit get() = requireView().findViewById<TextView>(R.id.vSubmit)
    private val content get() = requireView().findViewById<EditText>(R.id.content)
    private val contentLength get() = requireView().findViewById<TextView>(R.id.content_length)
    private val vImg1 get() = requireView().findViewById<PictureView>(R.id.vImg1)
    private val vImg2 get() = requireView().findViewById<PictureView>(R.id.vImg2)
    private val vImg3 get() = requireView().findViewById<PictureView>(R.id.vImg3)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        vm = ViewModelProvider(this)[FeedbackViewModel::class.java]

        initView()
    }

    override fun onImageSelected(filePath: String) {
        super.onImageSelected(filePath)

        // Example: with slots 1 and 2 filled and index -1, the path goes to slot 3. With all three
        // filled and index -1, slot 3 is replaced. An index outside -1..2 returns without
        // resetting.
        when (imageIndex) {
            0 -> vImg1.setPicture(filePath)
            1 -> vImg2.setPicture(filePath)
            2 -> vImg3.setPicture(filePath)
            -1 -> {
                // 没有指定位置时，放到第一个空位
                when {
                    vImg1.picPath.isNullOrEmpty() -> vImg1.setPicture(filePath)
                    vImg2.picPath.isNullOrEmpty() -> vImg2.setPicture(filePath)
                    else -> vImg3.setPicture(filePath)
                }
            }
            else -> return
        }

        // Reset so that the next pick defaults to the first empty slot again.
        imageIndex = -1
    }

    private fun initView() {
        vDesc.background = roundColorDrawable(
            Color.WHITE,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics)
        )
        vPhotos.background = roundColorDrawable(
            Color.WHITE,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics)
        )
        vSubmit.background = roundColorDrawable(
            Color.WHITE,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, resources.displayMetrics)
        )

        content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val length = s!!.length
                contentLength.text = "$length/200"

                // 记录光标的位置
                var selectStart = content.selectionStart
                val selectEnd = content.selectionEnd
                val text = content.text.toString()
                // Above 200 characters, deletes from one before the selection start up to the
                // selection end. For example, typing a 201st character at the end with the cursor
                // at 201 removes index 200. The text is then reloaded and the cursor is moved to
                // the end.
                if (text.length > 200) {
                    selectStart--
                    s.delete(selectStart, selectEnd)
                    // setText runs this watcher again with the shortened text.
                    content.setText(s.toString())
                    //光标一直保持在末尾
                    val newLength = s.length
                    content.setSelection(newLength)
                }
            }
        })

        // While slot 1 is empty, tapping any slot picks into the first empty slot. Otherwise the
        // tapped slot's picture is replaced.
        vImg1.onSelect = {
            imageIndex = if (vImg1.picPath.isNullOrEmpty()) -1 else 0
            selectImage()
        }
        // Deleting shifts later pictures one slot left, so filled slots stay packed from slot 1.
        // For example, deleting slot 1 of A, B, C leaves B, C, empty.
        vImg1.onDelete = {
            vImg1.setPicture(vImg2.picPath)
            vImg2.setPicture(vImg3.picPath)
            vImg3.setEmpty()
        }
        vImg2.onSelect = {
            imageIndex = if (vImg1.picPath.isNullOrEmpty()) -1 else 1
            selectImage()
        }
        vImg2.onDelete = {
            vImg2.setPicture(vImg3.picPath)
            vImg3.setEmpty()
        }
        vImg3.onSelect = {
            imageIndex = if (vImg1.picPath.isNullOrEmpty()) -1 else 2
            selectImage()
        }
        vImg3.onDelete = {
            vImg3.setEmpty()
        }

        vSubmit.setOnClickListener {
            val desc = content.text?.toString().orEmpty()
            // Descriptions under four characters are refused with a toast and nothing is sent.
            if (desc.length < 4) {
                val c = activity ?: context
                if (c != null) {
                    // Toasts are shown directly on the main thread and posted to it from any other
                    // thread; the observers below repeat this pattern.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(c, "亲，问题描述不能为空", Toast.LENGTH_SHORT).show()
                    } else {
                        Handler(Looper.getMainLooper()).post(ToastRunnable(c, "亲，问题描述不能为空", false))
                    }
                }
                return@setOnClickListener
            }
            // The button stays disabled until a false result or an error arrives; a true result
            // leaves the page instead.
            if (vSubmit.isEnabled) {
                // 防止重复提交
                vSubmit.isEnabled = false
                CommonLoadingDialog.show(this)

                // Non-null picture paths are sent in slot order.
                vm.feedback(desc, ArrayList<String>().apply {
                    vImg1.picPath?.let { add(it) }
                    vImg2.picPath?.let { add(it) }
                    vImg3.picPath?.let { add(it) }
                })
            }
        }

        // A null value only dismisses the dialog.
        vm.feedbackResult.observe(viewLifecycleOwner, Observer<Boolean> {
            CommonLoadingDialog.dismiss()
            if (it != null) {
                if (it) {
                    val c = activity ?: context
                    if (c != null) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Toast.makeText(c, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show()
                        } else {
                            Handler(Looper.getMainLooper()).post(ToastRunnable(c, "提交成功，感谢您的反馈", false))
                        }
                    }
                    activity?.onBackPressed()
                } else {
                    vSubmit.isEnabled = true
                }
            }
        })
        vm.feedbackError.observe(viewLifecycleOwner, Observer<Throwable> {
            CommonLoadingDialog.dismiss()
            if (it != null) {
                // 重新允许提交反馈
                vSubmit.isEnabled = true

                Timber.e(it, "反馈失败")
                // Shows the ApiException's own message when present, otherwise a default failure
                // text.
                val errorMsg = if (it is ApiException) it.errorMsg else null
                val msg = errorMsg ?: "反馈失败"
                val c = activity ?: context
                if (c != null) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(c, msg, Toast.LENGTH_SHORT).show()
                    } else {
                        Handler(Looper.getMainLooper()).post(ToastRunnable(c, msg, false))
                    }
                }
            }
        })
    }
}
