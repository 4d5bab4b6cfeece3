/*
 * Shows the user's courses in a RecyclerView, one row each with cover, title, finished and total
 * lesson counts, and a flag on the current course. The caller calls setData to replace the whole
 * list and passes a click callback that receives the tapped course. setCurrentId only stores the
 * id without notifying, so it takes effect on the next bind, such as the rebind that setData
 * triggers.
 */
package com.pridenia.english.page.mycourse

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.main.R
import hx.infrastructure.android.view.inflate
import hx.infrastructure.glide.loadPic

internal class MyCourseAdapter(
    private val click: (course: CourseService.Course) -> Unit
) : RecyclerView.Adapter<MyCourseVH>() {

    private val data = mutableListOf<CourseService.Course>()
    /**
     * Compared with each course id on bind; with the default 0, no row is flagged unless a course
     * has id 0.
     */
    private var currentId: Long = 0

    fun setCurrentId(courseId: Long) {
        currentId = courseId
    }

    fun setData(list: List<CourseService.Course>) {
        data.clear()
        data.addAll(list)
        // Rebinds every row, which also refreshes the current flag after setCurrentId.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyCourseVH {
        val view = parent.inflate(R.layout.item_my_course)
        return MyCourseVH(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onViewRecycled(holder: MyCourseVH) {
        super.onViewRecycled(holder)
        // Drops the listener so a recycled view no longer holds the previous course.
        holder.itemView.setOnClickListener(null)
    }

    override fun onBindViewHolder(holder: MyCourseVH, position: Int) {
        val course = data[position]
        holder.itemView.run {
            // Only the first horizontal cover is used. When the list is null or empty the image is
            // cleared, so a recycled row shows no earlier course's cover.
            if (course.horizontalCovers?.firstOrNull() == null) Glide.with(this).clear(findViewById<View>(R.id.image))
            course.horizontalCovers?.firstOrNull()?.let { url ->
                findViewById<AppCompatImageView>(R.id.image).loadPic(url) {
                    transform {
                        centerInside()
                        roundCorner(15f)
                    }
                    thumbnail(R.drawable.item_my_course_holder)
                }
            }
            findViewById<TextView>(R.id.title).text = course.title
            findViewById<TextView>(R.id.current_finished).text = course.finishedLessons.toString()
            findViewById<TextView>(R.id.total).text = course.totalLesson.toString()
            // Set on every bind, so a recycled row never keeps a stale flag.
            findViewById<TextView>(R.id.current_flag).isVisible = course.id == currentId

            // The lambda captures this position's course, so a tap reports the course that was
            // bound, not the position.
            setOnClickListener {
                click(course)
            }
        }
    }
}
