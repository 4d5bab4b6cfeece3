/*
 * Turns touches on the assigned view into player gestures. The gestureView setter installs a touch
 * listener that clears the direction flags on up or cancel and passes every event to a
 * GestureDetector. The detector's callbacks then sort each scroll into one of three kinds:
 * horizontal, vertical on the left half of the screen, or vertical on the right half. Taps are
 * forwarded only while gestures are enabled.
 */
package com.pridenia.english.video

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import hx.infrastructure.android.content.getScreenWidth
import java.lang.ref.WeakReference
import kotlin.math.abs

class GestureControl(val context: Context) {
  var gestureListener: GestureListener? = null
  /**
   * Once a scroll is locked to the left or right side, these flags stop a later sideways movement
   * from switching it to horizontal. A horizontal lock likewise lasts until the finger lifts.
   */
  private var inLeft = false
  private var inRight = false
  private var inHorizontal = false
  private var gestureViewRef = WeakReference<View>(null)

  var gestureView: View?
    get() = gestureViewRef.get()
    set(view) {
      view?.setOnTouchListener(onTouchListener)
      gestureViewRef = WeakReference(view)
    }
  var isGestureEnable = true

  private val onTouchListener = object : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent): Boolean {
      when (event.action) {
        MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
          gestureListener?.onGestureEnd()
          inLeft = false
          inRight = false
          inHorizontal = false
        }
      }
      // Up and cancel reset the flags before the detector sees the event. The detector's answer
      // becomes the touch result.
      return gestureDetector.onTouchEvent(event)
    }
  }

  private val onGestureListener = object : GestureDetector.SimpleOnGestureListener() {
    private var mXDown = 0f

    override fun onDown(e: MotionEvent): Boolean {
      // The screen half is chosen from where the finger first went down, not from where it is now.
      mXDown = e.x
      return true
    }

    override fun onScroll(
      e1: MotionEvent?,
      e2: MotionEvent?,
      distanceX: Float,
      distanceY: Float
    ): Boolean {
      if (!isGestureEnable || e1 == null || e2 == null) {
        return false
      }
      if (abs(distanceX) > abs(distanceY) && !inLeft && !inRight) {
        inHorizontal = true
      }
      when {
        inHorizontal -> gestureListener?.onHorizontalDistance(e1.x, e2.x)
        // On a 1080-pixel-wide screen, a down at x=539 is less than 540 and counts as left, while
        // x=540 counts as right.
        mXDown.toInt() < context.getScreenWidth() / 2 -> {
          inLeft = true
          gestureListener?.onLeftVerticalDistance(e1.y, e2.y)
        }
        else -> {
          inRight = true
          gestureListener?.onRightVerticalDistance(e1.y, e2.y)
        }
      }
      return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
      if (!isGestureEnable) return false
      gestureListener?.onSingleTap()
      return false
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
      if (!isGestureEnable) return false
      gestureListener?.onDoubleTap()
      return false
    }
  }
  private val gestureDetector = GestureDetector(context, onGestureListener).apply {
    setOnDoubleTapListener(onGestureListener)
  }
}
