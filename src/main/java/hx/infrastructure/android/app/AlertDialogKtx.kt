/*
 * Extensions that show an AlertDialog and then recolor its buttons: positive gets
 * alert_dialog_positive, negative and neutral get black3. show() runs first because the dialog
 * lays out its buttons only once shown, and the safe calls skip any button that getButton returns
 * as null.
 */
package hx.infrastructure.android.app

import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat

import hx.infrastructure.R

/**
 * 创建窗口并应用默认主题。
 */
fun AlertDialog.Builder.applyDefaultStyleAndShow() {
    // The builder variant builds the dialog with create() and then applies the same
    // show-and-recolor steps to it.
    with(this.create()) {
        this.show()
        val colorBtnPositive = ResourcesCompat.getColor(this.context.resources, R.color.alert_dialog_positive, null)
        val colorBtnOthers = ResourcesCompat.getColor(this.context.resources, R.color.black3, null)
        this.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(colorBtnPositive)
        this.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(colorBtnOthers)
        this.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(colorBtnOthers)
    }
}

/**
 * 显示窗口并应用默认主题。
 */
fun AlertDialog.applyDefaultStyleAndShow() {
    this.show()
    val colorBtnPositive = ResourcesCompat.getColor(this.context.resources, R.color.alert_dialog_positive, null)
    val colorBtnOthers = ResourcesCompat.getColor(this.context.resources, R.color.black3, null)
    this.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(colorBtnPositive)
    this.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(colorBtnOthers)
    this.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(colorBtnOthers)
}
