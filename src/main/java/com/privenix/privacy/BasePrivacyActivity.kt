/*
 * Provides a base activity for the privacy screens. onCreate inflates the subclass's binding and
 * sets it as content, then passes a non-null intent to initIntent. It then styles the toolbar from
 * the PrivacyManager config, makes the status bar transparent and finally calls initView and
 * initData.
 */
package com.privenix.privacy

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.privenix.privacy.view.PrivacyToolbar

abstract class BasePrivacyActivity<T : ViewBinding> : AppCompatActivity() {

    /**
     * Assigned in onCreate before any hook runs, so initIntent, initView and initData can all use
     * it.
     */
    lateinit var binding: T

    abstract fun itViewBinding(inflater: LayoutInflater): T
    abstract fun itToolbar(): PrivacyToolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = itViewBinding(layoutInflater).also {
            setContentView(it.root)
        }
        if (intent != null) initIntent(intent)

        initToolbar()

        initView()
        initData()
    }


    private fun initToolbar() {
        val config = PrivacyManager.getToolbarConfig()
        val toolbar = itToolbar()

        initSystemBar()

        // The back icon comes from the shared config, and tapping it routes through onBackPressed.
        toolbar.mLeftIcon = ContextCompat.getDrawable(this, config.navigationIconRes)
        toolbar.setOnBackListener { onBackPressed() }
    }

    private fun initSystemBar() {
        // 透明状态栏
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)

        val decorView = window.decorView
        // 内容延伸到状态栏下方，状态栏使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below API 23 only the transparent color applies, without dark icons or layout under
            // the bar.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    open fun initIntent(intent: Intent) {

    }

    open fun initView() {

    }

    open fun initData() {

    }
}
