/*
 * Bottom action sheet with take-photo, choose-picture and cancel buttons. The first two invoke
 * callback with true or false and then dismiss, while cancel only dismisses. onCreate inflates the
 * layout, wires the buttons and stretches the window to full screen width; show anchors the window
 * to the bottom each time.
 */
package com.pridenia.english.page

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView

import com.pridenia.english.R

import hx.infrastructure.android.content.getScreenWidth

class SelectPicDialog(context: Activity) : AlertDialog(context, R.style.ActionSheetDialogStyle) {
    /**
     * When this is null, the two choice buttons only close the dialog.
     */
    var callback: ((isTakePhotoMode: Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_pic)

        initView()
        //获取对话框当前的参数值
        window?.let { w ->
            val p = w.attributes
            // Width is set after setContentView so the sheet spans the full screen width.
            p.width = w.context.getScreenWidth()
            w.attributes = p //设置生效
        }
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_takePic).setOnClickListener {
            callback?.invoke(true)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_choosePic).setOnClickListener {
            callback?.invoke(false)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Gravity is reapplied before every show, not once in onCreate.
     */
    override fun show() {
        //设置窗口显示位置
        window?.setGravity(Gravity.BOTTOM)
        super.show()
    }
}
