/*
 * Builds a centered, clickable horizontal row with an icon followed by a bold label, set up
 * entirely from the ImageTextButton styled attributes when the view is inflated. The constructor
 * reads every attribute and recycles the typed array first. Only then does it create and add the
 * ImageView and the TextView, in that order, so the image always sits left of the text.
 */
package hx.infrastructure.android.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import hx.infrastructure.R

class ImageTextButton(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

	init {
		orientation = HORIZONTAL
		gravity = Gravity.CENTER
		isClickable = true
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			focusable = FOCUSABLE
		}
		val style = context.obtainStyledAttributes(attrs, R.styleable.ImageTextButton)
		val image = style.getDrawable(R.styleable.ImageTextButton_itb_image)
		// A missing size attribute falls back to 0, which makes the image view 0 by 0 pixels and
		// so invisible.
		val imageSize = style.getDimensionPixelSize(R.styleable.ImageTextButton_itb_image_size, 0)
		val imageMargin = style.getDimensionPixelSize(R.styleable.ImageTextButton_itb_image_margin, 0)
		val text = style.getString(R.styleable.ImageTextButton_itb_text)
		val textSize = style.getDimension(R.styleable.ImageTextButton_itb_text_size, 12f)
		val textColor = style.getColor(R.styleable.ImageTextButton_itb_text_color, Color.BLACK)
		style.recycle()
		// image
		val imageView = ImageView(context)
		imageView.layoutParams = LayoutParams(imageSize, imageSize).apply {
			rightMargin = imageMargin
		}
		imageView.scaleType = ImageView.ScaleType.FIT_CENTER
		imageView.setImageDrawable(image)
		addView(imageView)
		// text
		val textView = TextView(context)
		textView.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
		textView.text = text
		textView.typeface = Typeface.DEFAULT_BOLD
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
		textView.setTextColor(textColor)
		addView(textView)
	}

}
