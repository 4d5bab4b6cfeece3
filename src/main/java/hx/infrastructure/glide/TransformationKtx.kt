/*
 * Extension functions that add one bitmap transformation to a Drawable Glide request and return
 * the builder for chaining. All of them go through _transform, which wraps the transformation in
 * new RequestOptions and applies them. Unlike TransformBlock, sizes here pass straight through as
 * pixels and colors as color ints, with no dp or resource conversion.
 */
package hx.infrastructure.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import androidx.annotation.ColorInt

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.Rotate
import com.bumptech.glide.request.RequestOptions

import hx.infrastructure.glide.transformation.BorderedRoundedCornersTransformation
import hx.infrastructure.glide.transformation.IndependentRoundedCornersTransformation
import hx.infrastructure.glide.transformation.RotateTransformation
import hx.infrastructure.glide.transformation.ScaleTransformation
import hx.infrastructure.glide.transformation.UltraBorderedOvalTransformation

fun RequestBuilder<Drawable>.roundedCorners(leftTop: Float, rightTop: Float, leftBottom: Float, rightBottom: Float) =
    _transform(IndependentRoundedCornersTransformation(leftTop, rightTop, leftBottom, rightBottom))

fun RequestBuilder<Drawable>.roundedCorners(radius: Float) =
    _transform(IndependentRoundedCornersTransformation(radius, radius, radius, radius))

/**
 * With the default thickness 0, the border pass in the transformation is skipped, which leaves
 * only the rounded fill.
 */
fun RequestBuilder<Drawable>.borderedRoundedCorners(radius: Float, borderThickness: Float = 0f, @ColorInt borderColor: Int = 0) =
    _transform(BorderedRoundedCornersTransformation(radius, borderThickness, borderColor))

fun RequestBuilder<Drawable>.borderedOval(vararg rings: UltraBorderedOvalTransformation.Ring) =
    _transform(UltraBorderedOvalTransformation(*rings))

fun RequestBuilder<Drawable>.scale(scale: Float) =
    _transform(ScaleTransformation(scale))

fun RequestBuilder<Drawable>.rotate(rotateRotationAngle: Float) =
    _transform(RotateTransformation(rotateRotationAngle))

/**
 * Uses Glide's own Rotate, which takes whole degrees, where rotate hands a float angle to
 * RotateTransformation.
 */
fun RequestBuilder<Drawable>.rotate2(rotateRotationAngle: Int) =
    _transform(Rotate(rotateRotationAngle))

fun RequestBuilder<Drawable>._transform(transformation: Transformation<Bitmap>): RequestBuilder<Drawable> =
    this.apply(RequestOptions().transform(transformation))
