/*
 * Base fragment that links an image-selection delegate to the hosting activity and reacts to its
 * failures. Only a permission denial shows a dialog, whose single button dismisses it; other
 * failures are ignored.
 */
package com.pridenia.english.page

import android.app.AlertDialog
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment
import hx.infrastructure.page.SelectImageDelegate

open class BaseSelectPictureFragment : BaseFragment, SelectImageDelegate.ISelectImageDelegated {

    /**
     * The lambda delays requireActivity until the delegate needs it, because the fragment is not
     * yet attached when this field is built.
     */
    override val selectImageDelegate: SelectImageDelegate = SelectImageDelegate({ requireActivity() }, this)

    override fun onImageSelectFailed(throwable: Throwable) {
        if (throwable is SelectImageDelegate.PermissionDenyException) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("提示")
            builder.setMessage(R.string.photo_tip_permission)
            builder.setPositiveButton("确定") { dialog, _ ->
                dialog.dismiss()
            }
            builder.show()
        }
    }

    constructor() : super()

    constructor(id: Int) : super(id)
}
