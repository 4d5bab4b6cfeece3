/*
 * Web page fragment that loads the remote service agreement or privacy policy chosen by its "type"
 * argument, defaulting to service. The create method builds it with that argument.
 */
package com.pridenia.english.page.agreement

import android.os.Bundle
import android.view.View
import com.pridenia.english.R
import com.pridenia.english.page.base.BaseFragment

class EntranceAgreementFragment : BaseFragment(R.layout.fragment_webview) {

    private lateinit var type: AgreementType

    private lateinit var url: String

    private var protocolAcceptHolder: AgreementHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are kept across recreation, so the same type is restored each time.
        type = arguments?.getSerializable(TYPE) as AgreementType? ?: AgreementType.Service

        url = when(type) {
            AgreementType.Service -> {
                SERVICE_AGREEMENT
            }

            AgreementType.Privacy -> PRIVACY_AGREEMENT
        }

        // The safe cast leaves the holder null when the host activity is not an AgreementHolder.
        protocolAcceptHolder = requireActivity() as? AgreementHolder
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The url is already set here because onCreate runs before onViewCreated.
        this.view!!.findViewById<ProgressWebView>(R.id.web_view).apply {
            loadUrl(url)
        }
    }

    companion object {
        const val TYPE = "type"

        fun create(type: AgreementType): EntranceAgreementFragment {
            val fragment = EntranceAgreementFragment()
            Bundle().let {
                it.putSerializable(TYPE, type)
                fragment.arguments = it
            }

            return fragment
        }
    }
}
