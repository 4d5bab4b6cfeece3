/*
 * Receives the gestures GestureControl recognises. Distance callbacks pass the starting and
 * current coordinates, not a delta.
 */
package com.pridenia.english.video

interface GestureListener {
  fun onLeftVerticalDistance(downY: Float, nowY: Float)
  fun onHorizontalDistance(downX: Float, nowX: Float)
  fun onRightVerticalDistance(downY: Float, nowY: Float)
  // 手指抬起或触摸取消时回调
  fun onGestureEnd()
  // 单击控制面板
  fun onSingleTap()
  // 双击控制面板
  fun onDoubleTap()
}
