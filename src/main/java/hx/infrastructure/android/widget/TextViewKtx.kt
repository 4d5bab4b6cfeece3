/*
 * Offers three ways to fill a text view. One precomputes the layout on a background dispatcher and
 * applies it in the calling coroutine, one hands the view a text future, and one inserts manual
 * line breaks so no line exceeds the content width. The first two use the view's current metrics
 * params, so styling should be set before calling them.
 */
package hx.infrastructure.android.widget

import android.text.Spannable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat

import hx.infrastructure.util.isEmpty

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * 在后台预计算文本布局后设置文本
 */
suspend fun AppCompatTextView.setTextSuspend(text: CharSequence, transformText: (CharSequence.() -> Spannable)? = null) = coroutineScope {
	val params = TextViewCompat.getTextMetricsParams(this@setTextSuspend)
	val precomputedText = async(Dispatchers.Default) {
		PrecomputedTextCompat.create(transformText?.invoke(text) ?: text, params)
	}.await()
	// The view's params must match the precomputed text's params, or setPrecomputedText rejects
	// it.
	textMetricsParamsCompat = precomputedText.params
	this@setTextSuspend.setPrecomputedText(precomputedText)
}

/**
 * 异步布局文本
 */
fun AppCompatTextView.setTextAsync(text: CharSequence) {
	setTextFuture(PrecomputedTextCompat.getTextFuture(text, TextViewCompat.getTextMetricsParams(this), null))
}

/**
 * 按控件宽度自动换行文本
 */
fun TextView.autoSplitText() {
	val rawText = text.toString()
	val tvPaint = paint
	// This only works after layout; with width 0, every line is split into one character per line.
	val tvWidth = width - paddingLeft - paddingRight
	//将原始文本按行拆分
	val rawTextLines = rawText.replace("\r".toRegex(), "").split("\n".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
	var sbNewText = StringBuilder()
	for (rawTextLine in rawTextLines) {
		if (tvPaint.measureText(rawTextLine) <= tvWidth) {
			// 如果整行宽度在控件可用宽度之内，就不处理了
			sbNewText.append(rawTextLine)
		} else {
			//如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
			var lineWidth = 0f
			var cnt = 0
			while (cnt != rawTextLine.length) {
				val ch = rawTextLine[cnt]
				val chWidth = tvPaint.measureText(ch.toString())
				lineWidth += chWidth
				// 单个字符宽于可用宽度时也放入当前行
				if (lineWidth <= tvWidth || lineWidth == chWidth) {
					sbNewText.append(ch)
				} else {
					sbNewText.append("\n")
					lineWidth = 0f
					// Undoing the increment below retries the overflowing character as the first
					// one on the new line. For example, with a width of 100 and characters 40
					// wide, a break falls after every two characters.
					--cnt
				}
				++cnt
			}
		}
		sbNewText.append("\n")
	}
	//把结尾多余的\n去掉
	if (!rawText.endsWith("\n") && sbNewText.isNotEmpty()) {
		sbNewText.deleteCharAt(sbNewText.length - 1)
	}
	text = sbNewText.toString()
}
