package hx.infrastructure.android.content

import android.content.Context

// Function forms of screenWidth/screenHeight (ContextKtx.kt); a separate file, since those
// properties own the JVM names getScreenWidth/getScreenHeight there.

fun Context.getScreenWidth(): Int = screenWidth

fun Context.getScreenHeight(): Int = screenHeight
