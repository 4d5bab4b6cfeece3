/*
 * Extension helpers on Resources, Context, Fragment, View and Dialog read the display size in
 * pixels, convert between dp, sp and px, and fetch colors, color state lists, dimensions and
 * drawables. Each receiver reaches its Resources (a Dialog through its context) and applies the
 * same formula, so equal inputs give equal results across receivers. Nothing is cached; every call
 * reads the current displayMetrics. Lookups pass a null theme to ResourcesCompat, so no theme is
 * applied when resolving them.
 */
package hx.infrastructure.ext

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

// Resource
inline val Resources.screenWidth get() = displayMetrics.widthPixels

/**
 * Width and height come from the current displayMetrics in pixels, so they follow whatever metrics
 * the Resources holds at call time.
 */
inline val Resources.screenHeight get() = displayMetrics.heightPixels

inline val Context.screenWidth get() = resources.displayMetrics.widthPixels
inline val Context.screenHeight get() = resources.displayMetrics.heightPixels

inline val View.screenWidth get() = resources.displayMetrics.widthPixels
inline val View.screenHeight get() = resources.displayMetrics.heightPixels

inline val Fragment.screenWidth get() = resources.displayMetrics.widthPixels
inline val Fragment.screenHeight get() = resources.displayMetrics.heightPixels

/**
 * A Dialog has no resources of its own here, so the size comes through its context.
 */
inline val Dialog.screenWidth get() = context.resources.displayMetrics.widthPixels
inline val Dialog.screenHeight get() = context.resources.displayMetrics.heightPixels

/**
 * COMPLEX_UNIT_DIP multiplies by density: 10dp at density 2.0 gives 20px.
 */
fun Resources.dpToPx(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)

/**
 * The result is px divided by density, then shifted 0.5 away from zero and kept as a Float: 3px at
 * density 2.0 gives 1.5 + 0.5 = 2.0, and -3px gives -2.0.
 */
fun Resources.pxToDp(px: Float): Float =
    px / displayMetrics.density + if (px > 0f) 0.5f else -0.5f

/**
 * SP scaling also takes the user's font size setting into account, so it can differ from dpToPx
 * for the same number.
 */
fun Resources.spToPx(sp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics)

/**
 * Divides by scaledDensity with no offset, unlike pxToDp: 30px at scaledDensity 3.0 gives 10.0.
 */
fun Resources.pxToSp(px: Float): Float =
    px / displayMetrics.scaledDensity

/**
 * The null theme means themed color references are not resolved against any theme.
 */
fun Resources.color(resId: Int): Int = ResourcesCompat.getColor(
    this,
    resId,
    null
)

/**
 * ResourcesCompat can return null here; that case is turned into Resources.NotFoundException.
 */
fun Resources.colorStateList(resId: Int): ColorStateList = ResourcesCompat.getColorStateList(
    this,
    resId,
    null
) ?: throw Resources.NotFoundException()

/**
 * getDimension returns the value already scaled to pixels, as a Float without rounding.
 */
fun Resources.dimen(resId: Int): Float = getDimension(resId)

/**
 * A null drawable makes !! throw NullPointerException rather than NotFoundException.
 */
fun Resources.drawable(resId: Int) = ResourcesCompat.getDrawable(
    this,
    resId,
    null
)!!

// Fragment
fun Fragment.dpToPx(dp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    resources.displayMetrics
)

/**
 * Uses the same shifted division as Resources.pxToDp.
 */
fun Fragment.pxToDp(px: Float): Float = px / resources.displayMetrics.density + if (px > 0f) 0.5f else -0.5f

fun Fragment.spToPx(sp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    sp,
    resources.displayMetrics
)

fun Fragment.pxToSp(px: Float): Float = px / resources.displayMetrics.scaledDensity

fun Fragment.color(resId: Int): Int = ResourcesCompat.getColor(
    resources,
    resId,
    null
)

fun Fragment.colorStateList(resId: Int): ColorStateList = ResourcesCompat.getColorStateList(
    resources,
    resId,
    null
) ?: throw Resources.NotFoundException()

fun Fragment.dimen(resId: Int): Float = resources.getDimension(resId)

/**
 * The return type is declared as a non-null Drawable, backed by the !! below.
 */
fun Fragment.drawable(resId: Int): Drawable = ResourcesCompat.getDrawable(
    resources,
    resId,
    null
)!!

// Context
fun Context.dpToPx(dp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    resources.displayMetrics
)

/**
 * 5px at density 1.5 gives about 3.33 + 0.5, roughly 3.83.
 */
fun Context.pxToDp(px: Float): Float = px / resources.displayMetrics.density + if (px > 0f) 0.5f else -0.5f

fun Context.spToPx(sp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    sp,
    resources.displayMetrics
)

fun Context.pxToSp(px: Float): Float = px / resources.displayMetrics.scaledDensity

fun Context.color(resId: Int): Int = ResourcesCompat.getColor(
    resources,
    resId,
    null
)

fun Context.colorStateList(resId: Int): ColorStateList = ResourcesCompat.getColorStateList(
    resources,
    resId,
    null
) ?: throw Resources.NotFoundException()

fun Context.dimen(resId: Int): Float = resources.getDimension(resId)

fun Context.drawable(resId: Int) = ResourcesCompat.getDrawable(
    resources,
    resId,
    null
)!!

// View
fun View.dpToPx(dp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    resources.displayMetrics
)

/**
 * Reads from the view's own resources.
 */
fun View.color(resId: Int): Int = ResourcesCompat.getColor(
    resources,
    resId,
    null
)

fun View.colorStateList(resId: Int): ColorStateList = ResourcesCompat.getColorStateList(
    resources,
    resId,
    null
) ?: throw Resources.NotFoundException()

fun View.dimen(resId: Int): Float = resources.getDimension(resId)

fun View.spToPx(sp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    sp,
    resources.displayMetrics
)

/**
 * Uses the same unshifted division as the other pxToSp helpers.
 */
fun View.pxToSp(px: Float): Float = px / resources.displayMetrics.scaledDensity

// Dialog
fun Dialog.dpToPx(dp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    context.resources.displayMetrics
)

fun Dialog.color(resId: Int): Int = ResourcesCompat.getColor(
    context.resources,
    resId,
    null
)

fun Dialog.colorStateList(resId: Int): ColorStateList = ResourcesCompat.getColorStateList(
    context.resources,
    resId,
    null
) ?: throw Resources.NotFoundException()

fun Dialog.dimen(resId: Int): Float = context.resources.getDimension(resId)

/**
 * Uses the dialog context's metrics, like the other Dialog helpers.
 */
fun Dialog.spToPx(sp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    sp,
    context.resources.displayMetrics
)

fun Dialog.pxToSp(px: Float): Float = px / context.resources.displayMetrics.scaledDensity
