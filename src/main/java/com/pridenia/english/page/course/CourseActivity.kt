/*
 * Hosts a CourseFragment full screen in the activity's content view, with system bars hidden in
 * sticky immersive mode. The fragment gets the "changeCourse" extra as its flag. start() always
 * sets that extra to true, so launches by other intents read the default of false. Back presses
 * set a canceled result before the normal back handling runs.
 */
package com.pridenia.english.page.course

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pridenia.english.page.base.BaseActivity

class CourseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Immersive full screen: hide status and navigation bars
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        supportFragmentManager.beginTransaction()
            .add(
                android.R.id.content,
                CourseFragment.create(intent.getBooleanExtra("changeCourse", false))
            )
            .commit()
    }

    override fun onBackPressed() {
        // Set before super.onBackPressed() so the canceled result is in place before the default
        // back handling runs.
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    companion object {
        /**
         * Uses a plain startActivity, and the extra is hard-coded to true.
         */
        fun start(context: Activity) {
            val intent = Intent(context, CourseActivity::class.java)
            intent.putExtra("changeCourse", true)
            context.startActivity(intent)
        }
    }
}
