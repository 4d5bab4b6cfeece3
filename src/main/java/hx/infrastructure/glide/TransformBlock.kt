/*
 * Collects an ordered list of Glide bitmap transformations for a view. Each method appends one
 * transformation to transforms, turning dp arguments into pixels with the view's display metrics
 * and color resource ids into color ints. Calls may repeat and are kept in call order.
 */
package hx.infrastructure.glide

import android.util.TypedValue
import android.view.View

import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter

import hx.infrastructure.glide.transformation.BorderedRoundedCornersTransformation
import hx.infrastructure.glide.transformation.IndependentRoundedCornersTransformation
import hx.infrastructure.glide.transformation.ScaleTransformation
import hx.infrastructure.glide.transformation.UltraBorderedOvalTransformation

class TransformBlock(val view: View) {
    /**
     * Public and mutable; holds the transformations in the order the methods were called,
     * duplicates included, and nothing here removes any.
     */
    val transforms = mutableListOf<BitmapTransformation>()

    fun centerCrop() {
        transforms.add(CenterCrop())
    }

    fun fitCenter() {
        transforms.add(FitCenter())
    }

    fun centerInside() {
        transforms.add(CenterInside())
    }

    /**
     * Gives one dp radius to all four corners through the single-value constructor; px = dp ×
     * density, so 8dp at density 2.0 gives 16px. A call with one argument picks this overload over
     * the defaulted one below.
     */
    fun roundCorner(radiusDP: Float) {
        transforms.add(
            IndependentRoundedCornersTransformation(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDP, view.resources.displayMetrics)
            )
        )
    }

    /**
     * Corners left out stay at 0 and are drawn square; each given value is converted from dp to px
     * on its own.
     */
    fun roundCorner(leftTopDP: Float = 0f, rightTopDP: Float = 0f, leftBottomDP: Float = 0f, rightBottomDP: Float = 0f) {
        transforms.add(
            IndependentRoundedCornersTransformation(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftTopDP, view.resources.displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightTopDP, view.resources.displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftBottomDP, view.resources.displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightBottomDP, view.resources.displayMetrics)
            )
        )
    }

    fun scale(percent: Float) {
        transforms.add(ScaleTransformation(percent))
    }

    /**
     * Radius and border thickness are both read as dp, and the color resource is looked up with no
     * theme.
     */
    fun roundCornerWithBorder(radiusDP: Float, borderThickness: Float, @ColorRes borderColor: Int) {
        transforms.add(
            BorderedRoundedCornersTransformation(
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDP, view.resources.displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderThickness, view.resources.displayMetrics),
                ResourcesCompat.getColor(view.resources, borderColor, null)
            )
        )
    }

    /**
     * Passes one ring with thickness 0 and color 0 to the same transformation that ovalWithBorder
     * uses.
     */
    fun oval() {
        transforms.add(
            UltraBorderedOvalTransformation(
                UltraBorderedOvalTransformation.Ring(0f, 0)
            )
        )
    }

    fun ovalWithBorder(borderThickness: Float, @ColorRes borderColor: Int) {
        val thicknessPX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderThickness, view.resources.displayMetrics)
        val color = ResourcesCompat.getColor(view.resources, borderColor, null)
        transforms.add(
            UltraBorderedOvalTransformation(
                UltraBorderedOvalTransformation.Ring(thicknessPX, color)
            )
        )
    }
}
