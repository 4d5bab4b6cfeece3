package hx.infrastructure.android.text

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan

inline fun SpannableStringBuilder.textSize(size: Int,
                                         builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder =
    apply {
  val span = AbsoluteSizeSpan(size)
  val start = length
  builderAction()
  setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
}


/**
 * Set [SpannableStringBuilder] that have partial text clickable
 * @param click Callback for handling click action
 * @param customStyle Customize text style
 * @param builderAction The [SpannableStringBuilder] to work with
 */
inline fun SpannableStringBuilder.clickable(noinline click: () -> Unit,
                                            noinline customStyle: ((TextPaint) -> Unit)? = null,
                                            builderAction: SpannableStringBuilder.() -> Unit): SpannableStringBuilder =
    apply {
      val span = CustomClickableSpan(click, customStyle)
      val start = length
      builderAction()
      setSpan(span, start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }
