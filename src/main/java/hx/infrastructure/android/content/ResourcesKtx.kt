package hx.infrastructure.android.content

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

//region [单位转换]
/**
 * 单位转dp到px
 */
fun Resources.dpToPx(dp: Float): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP,
    dp,
    this.displayMetrics
)

/**
 * 单位转px到dp
 */
fun Resources.pxToDp(px: Float): Float = (px / displayMetrics.density + if (px > 0) 0.5f else -0.5f).toInt().toFloat()
//endregion

//region [颜色转换]
/**
 * 获取颜色值
 */
fun Resources.color(@ColorRes resId: Int): Int = ResourcesCompat.getColor(
    this,
    resId,
    null
)
//endregion

//region [尺寸转换]
/**
 * 获取尺寸
 */
fun Resources.dimen(@DimenRes resId: Int): Float = this.getDimension(resId)
//endregion

//region [图片转换]
/**
 * 通过id获取图片
 */
fun Resources.drawable(@DrawableRes resId: Int): Drawable =
    ResourcesCompat.getDrawable(this, resId, null)!!
//endregion

//region [单位转换-Fragment函数]
/**
 * 单位转dp到px
 */
fun Fragment.dpToPx(dp: Float): Float = resources.dpToPx(dp)

/**
 * 单位转px到dp
 */
fun Fragment.pxToDp(px: Float): Float  = resources.pxToDp(px)
//endregion

//region [颜色转换-Fragment函数]
/**
 * 获取颜色值
 */
fun Fragment.color(@ColorRes resId: Int): Int = resources.color(resId)
//endregion

//region [尺寸转换-Fragment函数]
/**
 * 获取尺寸
 */
fun Fragment.dimen(@DimenRes resId: Int): Float = resources.dimen(resId)
//endregion

//region [图片转换-Fragment函数]
/**
 * 通过id获取图片
 */
fun Fragment.drawable(@DrawableRes resId: Int): Drawable = resources.drawable(resId)
//endregion

//region [单位转换-Context函数]
/**
 * 单位转dp到px
 */
fun Context.dpToPx(dp: Float): Float = resources.dpToPx(dp)

/**
 * 单位转px到dp
 */
fun Context.pxToDp(px: Float): Float  = resources.pxToDp(px)
//endregion

//region [颜色转换-Context函数]
/**
 * 获取颜色值
 */
fun Context.color(@ColorRes resId: Int): Int = resources.color(resId)
//endregion

//region [尺寸转换-Context函数]
/**
 * 获取尺寸
 */
fun Context.dimen(@DimenRes resId: Int): Float = resources.dimen(resId)
//endregion

//region [图片转换-Context函数]
/**
 * 通过id获取图片
 */
fun Context.drawable(@DrawableRes resId: Int): Drawable = resources.drawable(resId)
//endregion

//region [单位转换-View函数]
/**
 * 单位转dp到px
 */
fun View.dpToPx(dp: Float): Float = resources.dpToPx(dp)
//endregion

//region [颜色转换-View函数]
/**
 * 获取颜色值
 */
fun View.color(@ColorRes resId: Int): Int = resources.color(resId)
//endregion

//region [尺寸转换-View函数]
/**
 * 获取尺寸
 */
fun View.dimen(@DimenRes resId: Int): Float = resources.dimen(resId)
//endregion
