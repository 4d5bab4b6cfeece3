package com.pridenia.english.page.mycourse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridenia.english.cocos.cocosSelectCourse
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseActivity

/**
 * The user's courses, newest sign-in first, the current one flagged; a tap chooses that course.
 */
class MyCourseActivity : BaseActivity() {

    private lateinit var vm: MyCourseViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }

        vm = ViewModelProvider(this)[MyCourseViewModel::class.java]
        val adapter = MyCourseAdapter { course ->
            course.cocosSelectCourse()
            finish()
        }
        adapter.setCurrentId(intent.getLongExtra(COURSE_ID, 0))
        findViewById<RecyclerView>(R.id.my_course_list).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // The next page loads when the end of the list is reached.
                    if (!vm.noMore && !recyclerView.canScrollVertically(1)) {
                        vm.getMyCourses()
                    }
                }
            })
        }

        vm.myCourses.observe(this) { adapter.setData(it ?: emptyList()) }
        vm.myCoursesError.observe(this) {
            if (it != null) Toast.makeText(this, "获取我的课程失败", Toast.LENGTH_SHORT).show()
        }
        vm.noCourse.observe(this) { findViewById<View>(R.id.empty).isVisible = it == true }

        vm.getMyCourses()
    }

    companion object {
        private const val COURSE_ID = "courseId"

        fun start(context: Activity, courseId: Long) {
            context.startActivity(Intent(context, MyCourseActivity::class.java).putExtra(COURSE_ID, courseId))
        }
    }
}
