package com.pridenia.english.page.course

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridenia.english.cocos.cocosSelectCourse
import com.pridenia.english.data.remote.CourseService.Course
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment
import com.pridenia.english.widget.CommonLoadingDialog

/**
 * Course-level picker. In changeCourse mode a chosen level goes to Cocos and the activity closes;
 * in login mode (LoginActivity) "my courses" is fetched again, and LoginActivity completes the
 * login once it is not empty.
 */
class CourseFragment : BaseFragment(R.layout.fragment_course) {

    private lateinit var vm: CourseViewModel
    private lateinit var adapter: CourseAdapter
    private var changeCourse = false

    /**
     * The course being registered by this page; the view model's results are sticky and shared
     * with the activity, so only answers to this page's own request are acted on.
     */
    private var registering: Course? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        changeCourse = arguments?.getBoolean(CHANGE_COURSE) ?: false
        // Shared with the hosting activity: LoginActivity observes the same "my courses".
        vm = ViewModelProvider(requireActivity())[CourseViewModel::class.java]

        adapter = CourseAdapter { _, courses -> onCourseClick(courses) }
        requireView().findViewById<RecyclerView>(R.id.course_list).also {
            it.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = adapter
        }

        vm.allCourseList.observe(viewLifecycleOwner) { adapter.setAllCourseList(it) }
        vm.allCourseListError.observe(viewLifecycleOwner) { if (it != null) toast("获取课程列表失败") }
        vm.myCourseList.observe(viewLifecycleOwner) { adapter.setMyCourseMap(vm.myCourseMap) }
        vm.termId.observe(viewLifecycleOwner) { termId ->
            val course = registering ?: return@observe
            if (termId == null) return@observe
            registering = null
            CommonLoadingDialog.dismiss()
            adapter.onCourseRegistered(course.courseType)
            RegisterCourseDialog(requireActivity())
                .onContact { it.dismiss() }
                .onDismiss { choose(course) }
                .show()
        }
        vm.registerError.observe(viewLifecycleOwner) { e ->
            if (registering == null || e == null) return@observe
            registering = null
            CommonLoadingDialog.dismiss()
            toast((e as? ApiException)?.errorMsg ?: "领取课程失败")
        }

        vm.getCourseList(true)
        // In login mode LoginActivity has just fetched "my courses"; fetching again here would
        // replace this page on every empty answer.
        if (changeCourse) {
            vm.getCourseList(false)
        }
    }

    private fun onCourseClick(courses: List<Course>) {
        val course = courses[0]
        val myCourses = vm.myCourseMap[course.courseType]
        val myCourse = myCourses?.firstOrNull { it.vipType == 3 } ?: myCourses?.firstOrNull { it.vipType == 2 }
        if (myCourse != null) {
            choose(myCourse)
        } else if (registering == null) {
            registering = course
            CommonLoadingDialog.show(this)
            vm.getCategory(course)
        }
    }

    private fun choose(course: Course) {
        if (changeCourse) {
            course.cocosSelectCourse()
            activity?.finish()
        } else {
            vm.getCourseList(false)
        }
    }

    private fun toast(msg: String) {
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        private const val CHANGE_COURSE = "changeCourse"

        fun create(changeCourse: Boolean): CourseFragment {
            val fragment = CourseFragment()
            fragment.arguments = Bundle().apply { putBoolean(CHANGE_COURSE, changeCourse) }
            return fragment
        }
    }
}
