/*
 * Bottom sheet-style dialog that lets the user choose between taking a photo and selecting an
 * image. A choice is reported through callback as a SelectImageDelegate.Type, and the dialog then
 * dismisses itself, while cancel only dismisses. callback is read at click time, so it may be set
 * any time before a click.
 */
package hx.infrastructure.page

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import hx.infrastructure.R
import hx.infrastructure.graphics.roundColorDrawable

class SelectImageDialog(context: Activity) :
    AlertDialog(context, R.style.Hx_CommonAppDialog) {

    var callback: ((SelectImageDelegate.Type) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.infrastructure_dialog_select_image)
        initView()

        window?.run {
            val attributes = attributes
            // The window is stretched to the full screen width in pixels.
            attributes.width = this@SelectImageDialog.context.resources.displayMetrics.widthPixels
            setAttributes(attributes)
        }

        findViewById<LinearLayout>(R.id.dialog_root).apply {
            // 20dp becomes pixels through the display density, so at density 2.0 this is 40px. It
            // fills two of the four corner arguments, and the other two are 0.
            val radius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                this@SelectImageDialog.context.resources.displayMetrics
            )
            background = roundColorDrawable(Color.WHITE, radius, radius, 0f, 0f)
        }
    }

    fun initView() {

        findViewById<TextView>(R.id.tv_take_photo).setOnClickListener {
            // The callback runs before dismiss, and with no callback set the click only closes the
            // dialog.
            callback?.invoke(SelectImageDelegate.Type.TakePhoto)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_select_image).setOnClickListener {
            callback?.invoke(SelectImageDelegate.Type.SelectImage)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    override fun show() {
        // The gravity is set before super.show, so the window first appears at the bottom of the
        // screen.
        window?.setGravity(Gravity.BOTTOM)
        super.show()
    }
}
