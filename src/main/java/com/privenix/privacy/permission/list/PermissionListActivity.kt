/*
 * Shows the app's permission groups as a list, each with its grant state. The view model loads the
 * groups off the main thread and publishes them through LiveData. This screen observes that
 * LiveData and passes each list to the adapter. Tapping a row opens the detail screen for that
 * group, and the logout entry forwards the authorization read from the launch intent.
 */
package com.privenix.privacy.permission.list

import android.content.Intent
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.privenix.privacy.BasePrivacyActivity
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.constant.PrivacyConst
import com.privenix.privacy.databinding.ActivityPermissionListBinding
import com.privenix.privacy.permission.detail.PermissionDetailActivity
import com.privenix.privacy.view.PrivacyToolbar

class PermissionListActivity: BasePrivacyActivity<ActivityPermissionListBinding>() {

    private lateinit var authorization: String
    private lateinit var vm: PermissionListViewModel
    private val adapter = PermissionListAdapter()

    override fun initIntent(intent: Intent) {
        super.initIntent(intent)
        // A missing extra leaves an empty string, so the field is always initialised before the
        // logout click reads it.
        this.authorization = intent.getStringExtra(PrivacyConst.KEY_USER_AUTHORIZATION) ?: ""
    }

    override fun itViewBinding(inflater: LayoutInflater): ActivityPermissionListBinding {
        return ActivityPermissionListBinding.inflate(inflater)
    }

    override fun itToolbar(): PrivacyToolbar {
        return binding.toolbar
    }

    override fun initView() {
        super.initView()
        initViewModel()
        initPermissionRv()
    }

    private fun initViewModel() {
        // The view model is scoped to this activity, so it and its loaded list survive
        // configuration changes.
        vm = ViewModelProvider(this)[PermissionListViewModel::class.java]
        vm.permissions.observe(this) {
            adapter.setPermissionGroup(it)
        }

    }

    private fun initPermissionRv() {
        binding.rvPermission.adapter = adapter
        binding.rvPermission.layoutManager = LinearLayoutManager(this)
        adapter.onPermissionListListener = object : PermissionListAdapter.OnPermissionListListener{
            override fun onSettingPermission(position: Int) {
                // A position outside the current list is ignored instead of throwing.
                val permissionGroup = adapter.permissions.getOrNull(position) ?: return
                PermissionDetailActivity.launch(this@PermissionListActivity, permissionGroup)
            }
        }
    }

    override fun initData() {
        super.initData()
        initPrivacyLogout()
        // This uses vm, which is lateinit and only assigned in initView, so initView has to run
        // before initData.
        vm.queryPermissionList()
    }

    private fun initPrivacyLogout() {
        binding.clPrivacyLogout.setOnClickListener {
            PrivacyManager.onOpenPrivacyLogout(this, authorization)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinding every row makes bind re-check each group's permissions, so states changed
        // elsewhere show up when this screen resumes.
        adapter.notifyDataSetChanged()
    }

}
