/*
 * Extension functions that give a View an elevation shadow and a custom outline provider,
 * converting every dp argument to pixels with the view's display metrics. On API 28 (P) and above
 * they apply the full elevation, pass pixel insets to the outline provider and tint both the spot
 * and the ambient shadow with the same app color. Below P they halve the elevation and set no
 * shadow colors, because the outline shadow color setters exist only from API 28.
 */
package com.pridenia.english.ext

import android.os.Build
import android.util.TypedValue
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.pridenia.english.R

import hx.infrastructure.android.view.BoundsViewOutlineProvider
import hx.infrastructure.android.view.RoundedCornerOutlineProvider

/**
 * 为通用 Item 设置外阴影与圆角裁切。
 *
 * @param elevationDp 阴影高度（dp）
 * @param cornerDp 圆角半径（dp）
 */
fun View.styleCommonItemOutline(elevationDp: Float = 4f, cornerDp: Float = 0f) {
    // Shadow color setters are API 28 only, so the tinted path is gated on P.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // 设置强制阴影高度
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp,
            resources.displayMetrics
        )

        // Corner radius in pixels; the default cornerDp of 0 gives square corners.
        val corner = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            cornerDp,
            resources.displayMetrics
        )

        // 四边内缩 dp
        val insetLeft = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.5f,
            resources.displayMetrics
        ).toInt()
        // The top inset is three times the others, and toInt truncates: at density 2.0, 0.5dp
        // gives 1px and 1.5dp gives 3px, while at density 1.0, 0.5dp truncates to 0px.
        val insetTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1.5f,
            resources.displayMetrics
        ).toInt()
        val insetRight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.5f,
            resources.displayMetrics
        ).toInt()
        val insetBottom = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.5f,
            resources.displayMetrics
        ).toInt()

        outlineProvider = RoundedCornerOutlineProvider(corner, 1f, insetLeft, insetTop, insetRight, insetBottom)
        // Spot and ambient shadows get the same color, so the whole shadow takes one tint.
        outlineSpotShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
        outlineAmbientShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
    } else {
        // 在旧版本上同样提供轮廓与减半的阴影
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp / 2,
            resources.displayMetrics
        )
        // Example: the default elevationDp of 4 becomes 2dp here, which is 6px at density 3.0.
        val corner = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, cornerDp,
            resources.displayMetrics
        )
        // Only the radius and 1f are passed, so no inset values reach the provider on this path.
        outlineProvider = RoundedCornerOutlineProvider(corner, 1f) // 无缩
    }
}

/**
 * 为通用 TopBar 设置外阴影（无圆角裁切）。
 * @param elevationDp 阴影高度（dp）
 */
fun View.styleCommonTopBarOutline(elevationDp: Float = 8f) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // 设置阴影高度
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp,
            resources.displayMetrics
        )
        // With the default 8dp at density 3.0, px is 24.
        elevation = px

        // 顶部更强的投影：将上方 inset 设为负值可扩大顶部阴影半径
        val insetTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1.5f,
            resources.displayMetrics
        ).toInt()
        // The top argument is the negated elevation in pixels, so it grows with elevationDp: 8dp
        // at density 3.0 gives -24.
        outlineProvider = BoundsViewOutlineProvider(1f, 0, -px.toInt(), 0, insetTop)

        // Same single tint for both shadow types as in the item style.
        outlineSpotShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
        outlineAmbientShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
    } else {
        // Elevation is halved below P: 8dp becomes 4dp, which is 12px at density 3.0.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp / 2,
            resources.displayMetrics
        )
        elevation = px
        // The negative top value follows the halved elevation, so at density 3.0 it is -12 rather
        // than -24.
        outlineProvider = BoundsViewOutlineProvider(1f, 0, -px.toInt())
    }
}
