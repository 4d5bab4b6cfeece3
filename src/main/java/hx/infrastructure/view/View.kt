/*
 * Extension functions on View and ViewGroup that inflate layouts and set up outline-based shadows.
 * Each styling function converts its dp arguments to pixels with the display density, sets
 * elevation and installs an outline provider. From API 28 (P) on, it also passes small pixel
 * insets and sets the spot and ambient shadow colors. Below 28 it halves the elevation dp and sets
 * no shadow color. All values are computed once at call time, so a density or resource change
 * needs another call.
 */
package hx.infrastructure.view

import android.graphics.RectF
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

import androidx.core.content.res.ResourcesCompat

import hx.infrastructure.R

/**
 * Passes this group as parent, so the inflated root gets layout params from it; with attachToRoot
 * true, LayoutInflater returns this group rather than the inflated view.
 */
fun ViewGroup.inflate(@LayoutRes id: Int, attachToRoot: Boolean): View {
    return LayoutInflater.from(context)
        .inflate(id, this, attachToRoot)
}

fun View.styleCommonItemOutline(
    elevationDp: Float = 2.0f,
    cornerDp: Float = 0.0f
) {
    // Example at density 2.0: the default elevationDp 2 gives 4 px elevation here, but only 2 px
    // in the else branch, where elevationDp is halved first.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp, resources.displayMetrics
        )
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, cornerDp, resources.displayMetrics
        )
        // Each 0.5 dp offset is truncated by toInt: at density 3.0 it becomes 1 px, at density 1.0
        // it becomes 0.
        val left = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics
        ).toInt()
        val top = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics
        ).toInt()
        val right = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics
        ).toInt()
        // bottom is the only negative offset: -0.5 dp at density 3.0 is -1.5 px, truncated toward
        // zero to -1.
        val bottom = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, -0.5f, resources.displayMetrics
        ).toInt()
        outlineProvider = RoundedCornerOutlineProvider(
            radius, 1.0f,
            left, top, right, bottom
        )
        // The shadow color setters exist only from API 28, which is why they stay inside this
        // branch.
        outlineSpotShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
        outlineAmbientShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
    } else {
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp / 2, resources.displayMetrics
        )
        val radius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, cornerDp, resources.displayMetrics
        )
        outlineProvider = RoundedCornerOutlineProvider(
            radius, 1.0f
        )
    }
}

/**
 * colorOpacity's default is read from the receiver's resources at call time; exceptionHandler
 * defaults to a no-op and is handed to OutlineProviderWrapper along with the provider.
 */
fun View.styleRoundedCornerOutline(
    elevationDp: Float = 2.0f,
    radiusLeftTopDp: Float = 0.0f,
    radiusRightTopDp: Float = 0.0f,
    radiusLeftBottomDp: Float = 0.0f,
    radiusRightBottomDp: Float = 0.0f,
    colorOpacity: Int = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null),
    exceptionHandler: (Exception) -> Unit = {}
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp, resources.displayMetrics
        )
        // One 0.5 dp shift, kept as a Float without truncation, fills all four inset sides and is
        // negated for the bottom; at density 2.0 that gives RectF(1, 1, 1, -1).
        val shadowSizeShift = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 0.5f, resources.displayMetrics
        )
        val leftTopRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusLeftTopDp, resources.displayMetrics
        )
        val rightTopRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusRightTopDp, resources.displayMetrics
        )
        val leftBottomRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusLeftBottomDp, resources.displayMetrics
        )
        val rightBottomRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusRightBottomDp, resources.displayMetrics
        )
        outlineProvider =
            OutlineProviderWrapper(
                PartiallyRoundedCornerOutlineProvider(
                    alpha = 1.0f,
                    radiusLeftTop = leftTopRadius,
                    radiusRightTop = rightTopRadius,
                    radiusLeftBottom = leftBottomRadius,
                    radiusRightBottom = rightBottomRadius,
                    inset = RectF(
                        shadowSizeShift,
                        shadowSizeShift,
                        shadowSizeShift,
                        -shadowSizeShift
                    )
                ),
                exceptionHandler
            )
        outlineSpotShadowColor = colorOpacity
        outlineAmbientShadowColor = colorOpacity
    } else {
        // Below API 28 the provider gets no inset and no shadow color is set.
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp / 2, resources.displayMetrics
        )
        val leftTopRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusLeftTopDp, resources.displayMetrics
        )
        val rightTopRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusRightTopDp, resources.displayMetrics
        )
        val leftBottomRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusLeftBottomDp, resources.displayMetrics
        )
        val rightBottomRadius = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, radiusRightBottomDp, resources.displayMetrics
        )
        outlineProvider =
            OutlineProviderWrapper(
                PartiallyRoundedCornerOutlineProvider(
                    alpha = 1.0f,
                    radiusLeftTop = leftTopRadius,
                    radiusRightTop = rightTopRadius,
                    radiusLeftBottom = leftBottomRadius,
                    radiusRightBottom = rightBottomRadius
                ),
                exceptionHandler
            )
    }
}

fun View.styleCommonTopBarOutline(elevationDp: Float = 4.0f) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp, resources.displayMetrics
        )
        val offsetY = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1.5f, resources.displayMetrics
        ).toInt()
        // insetT reads elevation, so elevation must be assigned first; at density 2.0 the default
        // 4 dp gives 8 px elevation and insetT -8, and offsetY 1.5 dp gives 3 px.
        outlineProvider = BoundsViewOutlineProvider(
            alpha = 1.0f,
            insetT = -elevation.toInt(),
            insetB = offsetY
        )
        outlineSpotShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
        outlineAmbientShadowColor = ResourcesCompat.getColor(resources, R.color.app_semitransparent_blue2, null)
    } else {
        elevation = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, elevationDp / 2, resources.displayMetrics
        )
        // Here elevation holds the halved value: at density 2.0, 4 dp becomes 2 dp, which is 4 px,
        // so insetT is -4.
        outlineProvider = BoundsViewOutlineProvider(alpha = 1.0f, insetT = -elevation.toInt())
    }
}

/**
 * Works like the two-argument overload with attachToRoot false, so it returns the inflated view
 * itself, not yet added to this group.
 */
fun ViewGroup.inflate(@LayoutRes id: Int): View {
    return LayoutInflater.from(context)
        .inflate(id, this, false)
}
