package hx.infrastructure.android.graphics

import android.graphics.drawable.ShapeDrawable

// Receiver form of roundColorDrawable(color, radius); a separate file, since both share one JVM
// signature.

fun Int.roundColorDrawable(radius: Float): ShapeDrawable = roundColorDrawable(this, radius)
