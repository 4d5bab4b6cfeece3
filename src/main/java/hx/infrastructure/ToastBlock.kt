/*
 * Fluent builder that collects toast settings in mutable fields and turns them into a shown Toast
 * in build. Each setter returns the same instance, and the gravity, offset and margin setters also
 * raise a flag so build applies only what was set. The init defaults select the library layout and
 * centered gravity, so a plain system text toast needs view(0) and no view.
 */
package hx.infrastructure

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.AnyThread
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

class ToastBlock constructor(private val context: Context) {
    @LayoutRes
    private var layoutResId: Int = 0
    private var v: View? = null

    /**
     * Overwritten by center() in init, so the effective default is Gravity.CENTER and gravitySet
     * starts out true.
     */
    private var gravity = Gravity.BOTTOM
    private var gravitySet: Boolean = false
    private var xOffset: Int = 0
    private var yOffset: Int = 0
    private var offsetSet: Boolean = false
    private var hMargin: Float = 0f
    private var vMargin: Float = 0f
    private var marginSet: Boolean = false

    private var text: String = ""

    @StringRes
    private var textResId: Int = 0
    private var longDuration: Boolean = true

    init {
        view(R.layout.infrastructure_view_toast)
        center()
    }

    fun view(@LayoutRes layoutResId: Int): ToastBlock {
        this.layoutResId = layoutResId
        return this
    }

    fun view(view: View): ToastBlock {
        this.v = view
        return this
    }

    fun gravity(gravity: Int): ToastBlock {
        this.gravity = gravity
        this.gravitySet = true
        return this
    }

    fun center(): ToastBlock {
        gravity(Gravity.CENTER)
        return this
    }

    fun bottom(): ToastBlock {
        gravity(Gravity.BOTTOM or Gravity.CENTER)
        return this
    }

    fun text(text: String): ToastBlock {
        this.text = text
        return this
    }

    fun text(@StringRes stringResId: Int): ToastBlock {
        this.textResId = stringResId
        return this
    }

    fun long(): ToastBlock {
        this.longDuration = true
        return this
    }

    fun short(): ToastBlock {
        this.longDuration = false
        return this
    }

    fun xOffset(offset: Int): ToastBlock {
        this.xOffset = offset
        this.offsetSet = true
        return this
    }

    fun yOffset(offset: Int): ToastBlock {
        this.yOffset = offset
        this.offsetSet = true
        return this
    }

    fun offset(offset: Int): ToastBlock {
        this.xOffset = offset
        this.yOffset = offset
        this.offsetSet = true
        return this
    }

    fun horizontalMargin(horizontalMargin: Float): ToastBlock {
        this.hMargin = horizontalMargin
        this.marginSet = true
        return this
    }

    fun verticalMargin(verticalMargin: Float): ToastBlock {
        this.vMargin = verticalMargin
        this.marginSet = true
        return this
    }

    fun margin(margin: Float): ToastBlock {
        this.hMargin = margin
        this.vMargin = margin
        this.marginSet = true
        return this
    }

    @AnyThread
    @SuppressLint("ShowToast")
    internal fun build(): Toast {

        // A plain system toast is used only when neither a layout nor a view is set, and a
        // non-zero textResId takes priority over text.
        val toast = if (layoutResId == 0 && v == null) {
            if (textResId != 0)
                Toast.makeText(
                    context, textResId, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                )
            else
                Toast.makeText(
                    context, text, if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                )
        } else {
            val toast = Toast(context)
            toast.duration = if (longDuration) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            // A non-zero layout id wins over a view passed to view(View), and the inflated view
            // has no parent.
            val v = if (layoutResId != 0) {
                LayoutInflater.from(context).inflate(layoutResId, null)
            } else {
                v
            }
            v?.apply {
                try {
                    // If the view lacks this id, findViewById yields null and the text assignment
                    // throws, which the catch rethrows as IllegalArgumentException with the cause
                    // attached.
                    findViewById<TextView>(hx.infrastructure.R.id.infrastructure_id_toast_message).apply {
                        if (textResId != 0) setText(textResId) else text = this@ToastBlock.text
                    }
                } catch (e: Exception) {
                    throw IllegalArgumentException(
                        "TextView with id[hx.infrastructure.R.id.infrastructure_id_toast_message] is absent",
                        e
                    )
                }
                toast.view = this
            }

            toast
        }

        // Because init calls center(), gravitySet is always true, so setGravity always runs with
        // the stored gravity and offsets. For example, offset(20) gives CENTER shifted 20 px right
        // and 20 px down.
        if (gravitySet || offsetSet) {
            toast.setGravity(gravity, xOffset, yOffset)
        }

        if (marginSet) {
            toast.setMargin(hMargin, vMargin)
        }

        // build shows the toast itself before returning it, so each call to build produces a
        // visible toast.
        toast.show()

        return toast
    }
}
