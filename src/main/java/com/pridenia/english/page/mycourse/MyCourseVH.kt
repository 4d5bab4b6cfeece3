/*
 * A bare view holder; the adapter looks up child views through itemView.
 */
package com.pridenia.english.page.mycourse

import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class MyCourseVH(itemView: View) : RecyclerView.ViewHolder(itemView)
