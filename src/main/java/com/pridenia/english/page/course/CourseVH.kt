/*
 * Holds a course card's image, select button and shadow. After the image is first laid out, the
 * shadow is sized from the image width. Once the shadow is laid out again, the card's vertical
 * pivot is set to the shadow's top, so zooming grows around that line. select animates the card's
 * scale and the button's alpha between 1 and ZOOM. The adapter sets the same end states directly
 * when it binds without a click.
 */
package com.pridenia.english.page.course

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.pridenia.english.main.R

class CourseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object {
        /**
         * Scale of a selected card, about 6.6% larger than normal.
         */
        const val ZOOM = 1.066f
    }

    val image: ImageView = itemView.findViewById(R.id.course_image)
    val selectCourse: TextView = itemView.findViewById(R.id.btn_select_course)
    private val shadow = itemView.findViewById<View>(R.id.shadow)

    init {
        // Removing the listener first makes it run once. The shadow size depends on the measured
        // image width, which is still zero when the holder is constructed.
        image.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                image.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Size the shadow relative to the laid-out image
                val lp = shadow.layoutParams as ConstraintLayout.LayoutParams
                // Example: a 300 px image gives a shadow 384 px wide (384.9 cut to an integer) and
                // 42 px tall (42.24 cut to an integer).
                lp.width = (image.width * 1.283).toInt()
                lp.height = (lp.width * 0.11f).toInt()
                shadow.layoutParams = lp
                // A second one-shot listener waits for the relayout with the new size, because
                // only then is shadow.top valid for the pivot.
                shadow.viewTreeObserver
                    .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            shadow.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // Scale the item around the top of the shadow
                            itemView.pivotY = shadow.top.toFloat()
                        }
                    })
            }
        })
    }

    /**
     * Runs a 200 ms linear animation. Selecting scales from 1 to ZOOM and fades the button in, and
     * deselecting reverses both. Selecting shows the button at the start, deselecting hides it
     * at the end.
     */
    fun select(isSelect: Boolean) {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.duration = 200
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(updated: ValueAnimator) {
                val curVal = updated.animatedValue as Float
                val value = if (isSelect) {
                    // Example: at curVal 0.5 both directions give a scale of 1.033 and a button
                    // alpha of 0.5.
                    1f + (ZOOM - 1f) * curVal
                } else {
                    ZOOM - (ZOOM - 1f) * curVal
                }
                itemView.scaleX = value
                itemView.scaleY = value
                selectCourse.alpha = if (!isSelect) {
                    1f - curVal
                } else {
                    curVal
                }
            }
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Hiding only at the end lets the fade out stay visible for the whole animation.
                selectCourse.visibility = if (isSelect) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            }
        })
        // Without this, a button that starts GONE would stay hidden while its alpha rises.
        if (isSelect) selectCourse.visibility = View.VISIBLE
        animator.start()
    }
}
