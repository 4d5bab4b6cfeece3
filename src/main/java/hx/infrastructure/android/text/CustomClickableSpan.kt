package hx.infrastructure.android.text

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * Make a clickable span with certain kind of text style
 * @param click Click callback
 * @param customStyle (TextPaint) -> Unit TextPaint setting for e.g. color and text style
 *
 */
class CustomClickableSpan(private val click: () -> Unit,
                          private val customStyle: ((TextPaint) -> Unit)?) : ClickableSpan() {
  override fun onClick(widget: View) {
    click.invoke()
  }

  override fun updateDrawState(ds: TextPaint) {
    customStyle?.invoke(ds) ?: super.updateDrawState(ds)
  }
}
