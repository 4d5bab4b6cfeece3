/*
 * Extension properties that give the display's width and height in pixels from Resources, Context,
 * View or Fragment, all read from the same displayMetrics. The values follow the resources'
 * current configuration rather than a fixed physical size.
 */
package com.pridenia.english.ext

import android.content.Context
import android.content.res.Resources
import android.view.View
import androidx.fragment.app.Fragment

val Resources.screenWidth get() = displayMetrics.widthPixels
val Resources.screenHeight get() = displayMetrics.heightPixels

val Context.screenWidth get() = resources.displayMetrics.widthPixels
val Context.screenHeight get() = resources.displayMetrics.heightPixels

val View.screenWidth get() = resources.displayMetrics.widthPixels
val View.screenHeight get() = resources.displayMetrics.heightPixels

/**
 * Fragment.resources needs the fragment to be attached to a context and throws otherwise.
 */
val Fragment.screenWidth get() = resources.displayMetrics.widthPixels
val Fragment.screenHeight get() = resources.displayMetrics.heightPixels
