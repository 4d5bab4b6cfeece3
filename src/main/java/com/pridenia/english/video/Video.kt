/*
 * Returns the window brightness clamped to 0.1–1, so any negative value reads as 0.1. A null
 * activity gives 0.
 */
package com.pridenia.english.video

import android.app.Activity
import kotlin.math.max
import kotlin.math.min

// 0~1
fun Activity?.getActivityBrightness(): Float {
  return this?.run {
    max(min(window.attributes.screenBrightness, 1f), 0.1f)
  } ?: 0f
}
