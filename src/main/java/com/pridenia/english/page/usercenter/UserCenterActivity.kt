package com.pridenia.english.page.usercenter

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseActivity

/**
 * Hosts the user-centre pages in `container`, UserCenterFragment first, and owns their shared
 * UserCenterViewModel, whose user info it loads.
 */
class UserCenterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        setContentView(R.layout.activity_user_center)
        findViewById<View>(R.id.back).setOnClickListener { onBackPressed() }

        val vm = ViewModelProvider(this)[UserCenterViewModel::class.java]
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, UserCenterFragment())
                .commit()
            vm.getUserInfo()
        }
    }
}
