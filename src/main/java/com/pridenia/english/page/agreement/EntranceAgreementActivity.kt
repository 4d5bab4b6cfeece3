/*
 * Shows a full-screen page with two tabs that switch between the service agreement and the privacy
 * policy, each shown by a fragment placed in the container. The starting tab comes from the "type"
 * extra set by start, and defaults to service. Confirm saves acceptance in AppDataPrefs and closes
 * the page. The activity also acts as AgreementHolder, so hosted fragments can read or set that
 * same flag. The first fragment is added only once the container has been laid out.
 */
package com.pridenia.english.page.agreement

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.pridenia.english.R
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.page.base.BaseActivity
import hx.infrastructure.android.graphics.clickFeedback
import org.koin.android.ext.android.inject

class EntranceAgreementActivity : BaseActivity(), AgreementHolder {

    /**
     * Current tab. It is set in onCreate before any show call, read by the show methods to build
     * the fragment, and compared by the tab handlers.
     */
    private lateinit var type: AgreementType

    private val appDataPrefs by inject<AppDataPrefs>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = this

        val statusBarColor = ContextCompat.getColor(context, android.R.color.transparent)
        // Dark status bar icons are available only from API 23. The layout flags let content draw
        // behind the transparent status bar; onApplySystemWindowInsets pads it back.
        val vis = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else 0) or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        window.statusBarColor = statusBarColor
        window.decorView.systemUiVisibility = vis

        // A missing extra gives null through the nullable cast, which falls back to Service
        // instead of throwing.
        type = intent?.getSerializableExtra("type") as AgreementType? ?: AgreementType.Service

        setContentView(R.layout.activity_entrance_agreement)

        findViewById<View>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv1).setOnClickListener {
            // Tapping the tab that is already selected does nothing, so the fragment is not
            // replaced and its page is not reloaded.
            if (type != AgreementType.Service) {
                type = AgreementType.Service
                showServiceAgreement()
            }
        }

        findViewById<TextView>(R.id.tv2).setOnClickListener {
            if (type != AgreementType.Privacy) {
                type = AgreementType.Privacy
                showPrivacyAgreement()
            }
        }

        findViewById<TextView>(R.id.tvConfirm).apply { background = background.clickFeedback(context) }.setOnClickListener {
            // Acceptance is saved before finish, so whatever screen resumes next already sees the
            // flag set.
            appDataPrefs.protocolAccepted = true
            finish()
        }

        // Show the selected agreement once the container has been laid out
        findViewById<FrameLayout>(R.id.container).let { container ->
            if (ViewCompat.isLaidOut(container) && !container.isLayoutRequested) {
                // The container is already measured, so the chosen agreement can be shown at once.
                if (type == AgreementType.Service) {
                    showServiceAgreement()
                } else {
                    showPrivacyAgreement()
                }
            } else {
                container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                    ) {
                        // Removing the listener first makes the fragment get added on the first
                        // layout only, not again on later layout changes.
                        v.removeOnLayoutChangeListener(this)
                        if (type == AgreementType.Service) {
                            showServiceAgreement()
                        } else {
                            showPrivacyAgreement()
                        }
                    }
                })
            }
        }
    }

    /**
     * Only the top and bottom insets become padding; the left and right padding from the layout
     * stay as they are.
     */
    override fun onApplySystemWindowInsets(l: Int, t: Int, r: Int, b: Int) {
        findViewById<ConstraintLayout>(R.id.rootContainer).apply {
            setPadding(paddingLeft, t, paddingRight, b)
        }
    }

    private fun showServiceAgreement() {
        // The selected state drives the tab styling. Reusing one tag with replace keeps a single
        // agreement fragment in the container.
        findViewById<TextView>(R.id.tv1).isSelected = true
        findViewById<TextView>(R.id.tv2).isSelected = false

        supportFragmentManager.beginTransaction()
                .replace(hx.infrastructure.R.id.container, AgreementFragment.create(type), "user_agreement")
                .commit()
    }

    private fun showPrivacyAgreement() {
        findViewById<TextView>(R.id.tv1).isSelected = false
        findViewById<TextView>(R.id.tv2).isSelected = true

        supportFragmentManager.beginTransaction()
                .replace(hx.infrastructure.R.id.container, AgreementFragment.create(type), "user_agreement")
                .commit()
    }

    /**
     * Backed by the same preference that the confirm button writes.
     */
    override val isAgreementAccepted: Boolean get() = appDataPrefs.protocolAccepted

    override fun acceptAgreement(value: Boolean) {
        appDataPrefs.protocolAccepted = value
    }

    companion object {
        /**
         * The type goes in as a Serializable extra under "type", the key that onCreate reads back.
         */
        fun start(context: Context, type: AgreementType) {
            val intent = Intent(context, EntranceAgreementActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
