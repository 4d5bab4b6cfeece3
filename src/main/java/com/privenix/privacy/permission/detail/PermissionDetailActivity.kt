/*
 * Shows one permission group's details: its name as the toolbar title, a "why is it needed" prompt
 * with its description, and a button that opens the app's system settings page. launch passes the
 * bean as a Serializable extra, and initIntent reads it back into the lateinit bean. Every init
 * step reads bean, so initIntent must run before initView or the lateinit access throws.
 */
package com.privenix.privacy.permission.detail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import com.privenix.privacy.BasePrivacyActivity
import com.privenix.privacy.bean.PermissionGroupBean
import com.privenix.privacy.databinding.ActivityPermissionDetailBinding
import com.privenix.privacy.permission.PermissionManager
import com.privenix.privacy.view.PrivacyToolbar

class PermissionDetailActivity : BasePrivacyActivity<ActivityPermissionDetailBinding>() {

    companion object {

        private const val KEY_PERMISSION_GROUP_BEAN = "key_permission_group_bean"

        fun launch(context: Context, bean: PermissionGroupBean) {
            val intent = Intent(context, PermissionDetailActivity::class.java)
            intent.putExtra(KEY_PERMISSION_GROUP_BEAN, bean)
            context.startActivity(intent)
        }
    }

    override fun itViewBinding(inflater: LayoutInflater): ActivityPermissionDetailBinding {
        return ActivityPermissionDetailBinding.inflate(inflater)
    }

    override fun itToolbar(): PrivacyToolbar {
        return binding.toolbar
    }

    private lateinit var bean: PermissionGroupBean

    override fun initIntent(intent: Intent) {
        super.initIntent(intent)
        // The cast throws if the extra is missing or of another type, so the activity should be
        // started through launch.
        bean = intent.getSerializableExtra(KEY_PERMISSION_GROUP_BEAN) as PermissionGroupBean
    }

    override fun initView() {
        super.initView()
        initTitle()
        initUsePermission()
        initPermission()
    }

    private fun initTitle() {
        binding.toolbar.mTitle = bean.name
    }

    private fun initUsePermission() {
        binding.tvUsePermissionHint.text = "为什么需要${bean.name}？"
        binding.tvUsePermissionDescribe.text = bean.description
    }

    private fun initPermission() {
        // Below API 23 (M) runtime permissions do not exist, so the settings button is hidden; the
        // listener is still set but cannot be clicked while the view is gone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            binding.tvGoPermissionSetting.visibility = View.GONE
        }
        binding.tvGoPermissionSetting.setOnClickListener {
            PermissionManager.onGoSetting(this)
        }
    }

}
