/*
 * Shows the about page: once the view exists, it gives the content area a white background with
 * rounded corners and fills the version label with the app's version name prefixed by "v".
 */
package com.pridenia.english.page.usercenter

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment

import hx.infrastructure.android.graphics.roundColorDrawable
import hx.infrastructure.app.versionName

class AboutFragment : BaseFragment(R.layout.fragment_about) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Converts 20dp to pixels for this screen's density, so the corner radius looks the same
        // across devices.
        val dp20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics)
        requireView().findViewById<ConstraintLayout>(R.id.content).background = roundColorDrawable(Color.WHITE, dp20)
        requireView().findViewById<AppCompatTextView>(R.id.version).text = "v${versionName}"
    }
}
