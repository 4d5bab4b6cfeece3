/*
 * Turns each permission group into a row with a hint naming the app and the group, the group's
 * function text, and a state label. The label's text and colour follow
 * PermissionManager.hasPermissions for the group's requested permissions. That check runs on every
 * bind, so refreshing the adapter refreshes the states. Row taps are not handled here but passed
 * by position to onPermissionListListener, which the activity sets.
 */
package com.privenix.privacy.permission.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.R
import com.privenix.privacy.bean.PermissionGroupBean
import com.privenix.privacy.permission.PermissionManager

class PermissionListAdapter: RecyclerView.Adapter<PermissionListAdapter.ViewHolder>() {

    var permissions: List<PermissionGroupBean> = listOf()
    var onPermissionListListener: OnPermissionListListener? = null

    /**
     * Replaces the list wholesale and redraws every row, and the activity reads permissions back
     * by position when a row is clicked.
     */
    fun setPermissionGroup(list: List<PermissionGroupBean>) {
        this.permissions = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return permissions.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.privacy_holder_permission_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        // Returns without binding if the position is past the end of the list.
        val group = permissions.getOrNull(position) ?: return
        holder.bind(group)
        holder.clPermissionListRoot.setOnClickListener {
            // The listener is read at click time, so it may be set after rows are bound, and with
            // none set the tap does nothing.
            onPermissionListListener?.onSettingPermission(position)
        }
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val context: Context = view.context

        val clPermissionListRoot: View = view.findViewById<View>(R.id.cl_permission_list_root)

        private val tvAllowPermission = view.findViewById<TextView>(R.id.tv_allow_permission_hint)

        private val tvPermissionFunction = view.findViewById<TextView>(R.id.tv_permission_function)

        private val tvPermissionState = view.findViewById<TextView>(R.id.tv_permission_state)

        fun bind(bean: PermissionGroupBean) {
            val appName = PrivacyManager.appName
            tvAllowPermission.text = "允许${appName}访问${bean.name}"
            tvPermissionFunction.text = bean.function
            // A group with null requests is checked against an empty list instead.
            val permissions = bean.requests ?: mutableSetOf()
            val allowed = PermissionManager.hasPermissions(context, permissions.toList())
            // Granted shows the allow text in gray, otherwise the setting text in black.
            if (allowed) {
                tvPermissionState.text = context.getString(R.string.hx_permission_allow)
                tvPermissionState.setTextColor(ContextCompat.getColor(context, R.color.privacy_font_gray))
            } else {
                tvPermissionState.text = context.getString(R.string.hx_permission_setting)
                tvPermissionState.setTextColor(ContextCompat.getColor(context, R.color.privacy_font_black))
            }
        }

    }

    interface OnPermissionListListener {
        fun onSettingPermission(position: Int)
    }

}
