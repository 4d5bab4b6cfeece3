/*
 * Accumulates Glide bitmap transformations in call order for LoadPicBlock's transform block. Each
 * method converts its dp sizes to pixels with the view's display metrics and appends one
 * transformation to transforms. LoadPicBlock then applies the list singly or combined, in the same
 * order. For example, calling centerCrop before roundCorner crops the bitmap first and then rounds
 * the cropped result.
 */
package com.pridenia.english.ext

import android.util.TypedValue
import android.view.View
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
     * Public and mutable, and LoadPicBlock reads it after the setup lambda has run.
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

    fun roundCorner(radiusDP: Float) {
        // Converts dp to pixels; at a density of 2.0, a radiusDP of 8 becomes 16 pixels.
        val radius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDP, view.resources.displayMetrics)
        transforms.add(
            IndependentRoundedCornersTransformation(radius)
        )
    }

    /**
     * Corners that are not given default to 0 dp, so roundCorner(leftTopDP = 8f) rounds only the
     * left top corner. A plain call such as roundCorner(8f) resolves to the single-radius overload
     * instead, because Kotlin prefers the candidate that needs no default values.
     */
    fun roundCorner(leftTopDP: Float = 0f, rightTopDP: Float = 0f, leftBottomDP: Float = 0f, rightBottomDP: Float = 0f) {
        val leftTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftTopDP, view.resources.displayMetrics)
        val rightTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightTopDP, view.resources.displayMetrics)
        val leftBottom =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftBottomDP, view.resources.displayMetrics)
        val rightBottom =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightBottomDP, view.resources.displayMetrics)
        transforms.add(
            IndependentRoundedCornersTransformation(leftTop, rightTop, leftBottom, rightBottom)
        )
    }

    /**
     * percent is passed on without conversion, unlike the dp-based sizes.
     */
    fun scale(percent: Float) {
        transforms.add(
            ScaleTransformation(percent)
        )
    }

    /**
     * borderColor is a color resource id, not a color value. getColor resolves it without a theme,
     * and only the radius and the thickness are converted from dp.
     */
    fun roundCornerWithBorder(radiusDP: Float, borderThickness: Float, borderColor: Int) {
        val radius =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDP, view.resources.displayMetrics)
        val t = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderThickness, view.resources.displayMetrics)
        val c = ResourcesCompat.getColor(view.resources, borderColor, null)
        transforms.add(
            BorderedRoundedCornersTransformation(radius, t, c)
        )
    }

    /**
     * Uses the same transformation as ovalWithBorder, with a single ring of zero thickness and
     * color value 0.
     */
    fun oval() {
        transforms.add(
            UltraBorderedOvalTransformation(
                UltraBorderedOvalTransformation.Ring(0f, 0)
            )
        )
    }

    fun ovalWithBorder(borderThickness: Float, borderColor: Int) {
        val t = TypedValue
            .applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                borderThickness,
                view.resources.displayMetrics
            )
        // As in roundCornerWithBorder, the color parameter is a resource id and is resolved
        // without a theme.
        val c =
            ResourcesCompat.getColor(view.resources, borderColor, null)
        transforms.add(
            UltraBorderedOvalTransformation(
                UltraBorderedOvalTransformation.Ring(t, c)
            )
        )
    }

    @Deprecated("不够清晰")
    fun ovalWithBorders(thicknesses: List<Float>, colors: List<Int>) {
        // zip stops at the shorter list, so extra thicknesses or colors are dropped. Each
        // remaining pair becomes one ring, in list order. Unlike ovalWithBorder, the colors are
        // used as raw color values and are not resolved as resource ids.
        val rings = thicknesses.zip(colors).map {
            val t = TypedValue
                .applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    it.first,
                    view.resources.displayMetrics
                )
            UltraBorderedOvalTransformation.Ring(t, it.second)
        }.toTypedArray()
        transforms.add(
            UltraBorderedOvalTransformation(*rings)
        )
    }
}
