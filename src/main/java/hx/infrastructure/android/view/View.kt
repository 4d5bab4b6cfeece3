package hx.infrastructure.android.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflate layout in a concise manner
 * @param id The layout id
 * @param attachToRoot Indicate whether or not the [View] inflated will be attached to this root or not.
 *
 */
fun ViewGroup.inflate(id: Int, attachToRoot: Boolean): View {
  return LayoutInflater.from(context).inflate(id, this, attachToRoot)
}

fun ViewGroup.inflate(id: Int): View {
  return inflate(id, false)
}
