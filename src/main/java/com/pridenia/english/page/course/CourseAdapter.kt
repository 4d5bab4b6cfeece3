/*
 * Shows one card per course group, where the first course in each group stands for the whole card.
 * A single selected position is tracked. A tap animates the old card down through a payload rebind
 * and animates the tapped card up through CourseVH.select. The button label comes from courses
 * registered in this adapter through onCourseRegistered, or else from the user's courses in
 * myCourseMap, chosen by vipType. The select button passes the card's position and group to the
 * listener.
 */
package com.pridenia.english.page.course

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pridenia.english.data.remote.CourseService.Course
import com.pridenia.english.main.R
import hx.infrastructure.android.view.inflate

class CourseAdapter(private val listener: (Int, List<Course>) -> Unit) :
    RecyclerView.Adapter<CourseVH>() {
    /**
     * Position of the zoomed card that shows the button. It starts at 0, so the first card begins
     * selected, and -1 means no card is selected.
     */
    var selectIndex = 0
    /**
     * Used as a set of registered course types. Only whether a key is present is checked, and the
     * values are placeholders.
     */
    private val registeredMap = mutableMapOf<Int, Any>()
    private val allCourseList = mutableListOf<List<Course>>()
    /**
     * Maps a courseType to the user's courses of that type. It is read only when that type is not
     * in registeredMap.
     */
    private val myCourseMap = mutableMapOf<Int, List<Course>>()

    /**
     * A null or empty list leaves the adapter with no items. Either way the whole list is
     * refreshed.
     */
    fun setAllCourseList(list: List<List<Course>>?) {
        allCourseList.clear()
        if (!list.isNullOrEmpty()) {
            allCourseList.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setMyCourseMap(map: Map<Int, List<Course>>) {
        myCourseMap.clear()
        if (map.isNotEmpty()) {
            myCourseMap.putAll(map)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseVH {
        return CourseVH(parent.inflate(R.layout.item_course, false))
    }

    override fun getItemCount(): Int {
        return allCourseList.size
    }

    /**
     * Any non-empty payload, such as the one sent from the click handler, means the card is losing
     * its selection. It animates back to normal size without a full rebind, so the image and label
     * are kept.
     */
    override fun onBindViewHolder(holder: CourseVH, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            holder.select(false)
        }
    }

    override fun onBindViewHolder(holder: CourseVH, position: Int) {
        val courses = allCourseList[position]
        // Each group needs at least one course. The first one supplies the image, type and tier
        // for the card.
        val course = courses[0]
        // The end state is set directly, without animation, so a recycled holder does not keep
        // another card's scale or button state.
        if (position == selectIndex) {
            holder.itemView.scaleX = CourseVH.ZOOM
            holder.itemView.scaleY = CourseVH.ZOOM
            holder.selectCourse.alpha = 1f
            holder.selectCourse.visibility = View.VISIBLE
        } else {
            holder.itemView.scaleX = 1f
            holder.itemView.scaleY = 1f
            holder.selectCourse.alpha = 0f
            holder.selectCourse.visibility = View.GONE
        }
        // Example: selectIndex is 0 and card 2 is tapped. Card 0 gets a payload rebind and
        // animates down, selectIndex becomes 2, and card 2 animates up. Tapping card 2 again
        // notifies no other card, sets selectIndex to -1 and animates card 2 down.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (selectIndex != position)
                    notifyItemChanged(selectIndex, 1)
                if (selectIndex == position) {
                    selectIndex = -1
                    holder.select(false)
                } else {
                    selectIndex = position
                    holder.select(true)
                }
            }
        })
        holder.selectCourse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The position is the one captured when the card was bound.
                listener.invoke(position, courses)
            }
        })
        course.content?.levelImage?.firstOrNull()?.apply {
            Glide.with(holder.image)
                .load(this)
                .into(holder.image)
        }
        // For a registered type, a vipType of 2 gets one label and any other value gets the other.
        if (registeredMap[course.courseType] != null) {
            if (course.vipType != 2) {
                holder.selectCourse.text = "立即学习"
            } else {
                holder.selectCourse.text = "立即体验"
            }

        } else {
            val myCourses = myCourseMap[course.courseType]
            // A vipType 3 course is preferred over a vipType 2 one, and other tiers are ignored.
            // For example, a list with tiers [1, 2] picks the tier 2 course. A list of [1] matches
            // nothing and falls through to the third label.
            val myCourse = myCourses?.firstOrNull { it.vipType == 3 }
                ?: myCourses?.firstOrNull { it.vipType == 2 }
            if (myCourse != null) {
                if (myCourse.vipType != 2) {
                    holder.selectCourse.text = "立即学习"
                } else {
                    holder.selectCourse.text = "立即体验"
                }

            } else {
                holder.selectCourse.text = "立即领取"
            }
        }
    }

    override fun onViewRecycled(holder: CourseVH) {
        // Only the item click listener is cleared here. The button listener is replaced on the
        // next bind.
        holder.itemView.setOnClickListener(null)
    }

    /**
     * Records the type, then rebinds only the first group whose first course has that type, so its
     * label is worked out again.
     */
    fun onCourseRegistered(courseType: Int) {
        registeredMap[courseType] = Any()
        for ((index, courses) in allCourseList.withIndex()) {
            if (courses.isNotEmpty() && courseType == courses[0].courseType) {
                notifyItemChanged(index)
                break
            }
        }
    }
}
