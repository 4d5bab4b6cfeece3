/*
 * Loads the service or privacy agreement web page into the ProgressWebView of the fragment_webview
 * layout. The page is chosen from the AgreementType that create puts into the fragment's
 * arguments.
 */
package com.pridenia.english.page.agreement

import android.os.Bundle
import android.view.View
import com.pridenia.english.R
import com.pridenia.english.page.base.BaseFragment

class AgreementFragment : BaseFragment(R.layout.fragment_webview) {
    companion object {
        const val TYPE = "type"

        fun create(type: AgreementType): AgreementFragment {
            return AgreementFragment().apply {
                arguments = Bundle().apply { putSerializable(TYPE, type) }
            }
        }
    }

    private lateinit var type: AgreementType
    private lateinit var url: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments or a missing type fall back to Service.
        this.type = arguments?.getSerializable(TYPE) as AgreementType? ?: AgreementType.Service
        // The when covers both types, so url is always set before onViewCreated reads it.
        url = when (type) {
            AgreementType.Service -> {
                "https://docs.example/app/html/protocol/UserProtocol.html"
            }
            AgreementType.Privacy -> {
                "https://docs.example/app/html/protocol/PrivatePolicy.html"
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // url was set in onCreate, which the fragment lifecycle runs before this.
        requireView().findViewById<ProgressWebView>(R.id.web_view).loadUrl(url)
    }
}
