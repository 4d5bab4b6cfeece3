/*
 * Hosts an agreement page full-screen. Callers launch it through start with an AgreementType.
 * onCreate reads that type back from the intent extra, and initView adds an AgreementFragment
 * built from it into the container. The back view closes the activity.
 */
package com.pridenia.english.page.agreement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.pridenia.english.R
import com.pridenia.english.page.base.BaseActivity

class AgreementActivity:BaseActivity() {
    companion object {
        /**
         * Extra key shared by start and onCreate; both must use the same key for the type to
         * arrive.
         */
        private const val TARGET_TYPE = "targetType"
        fun start(context: Context, type: AgreementType) {
            context.startActivity(Intent(context, AgreementActivity::class.java).apply {
                putExtra(TARGET_TYPE, type)
            })
        }
    }

    private lateinit var type: AgreementType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status and navigation bars; sticky immersive mode lets a swipe show them
        // briefly before they hide again.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        setContentView(R.layout.activity_agreement)
        // Must run before initView, which passes type to the fragment.
        type = intent.getSerializableExtra(TARGET_TYPE) as AgreementType
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.back).setOnClickListener { finish() }
        supportFragmentManager.beginTransaction().add(hx.infrastructure.R.id.container, AgreementFragment.create(type)).commit()
    }
}
