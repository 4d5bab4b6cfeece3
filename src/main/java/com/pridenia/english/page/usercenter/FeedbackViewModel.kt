/*
 * Submits feedback text and image paths through an injected use case and exposes the outcome as
 * two observable values: a Boolean result and the error, which is cleared on success.
 */
package com.pridenia.english.page.usercenter

import com.pridenia.english.page.base.BaseViewModel
import com.pridenia.english.usecase.FeedbackUseCase
import org.koin.core.component.inject

class FeedbackViewModel : BaseViewModel() {
    private val feedbackUseCase: FeedbackUseCase by inject()

    val feedbackResult: VmLiveData<Boolean> = VmLiveData()
    val feedbackError: VmLiveData<Throwable> = VmLiveData()


    /**
     * Each callback writes both values, so observers never see a new result next to a stale error.
     */
    fun feedback(content: String, images: List<String>) {
        feedbackUseCase.execute(this,
                FeedbackUseCase.Params(content, images),
                onSuccess = {
                    feedbackResult.value = true
                    feedbackError.value = null
                },
                onError = {
                    feedbackResult.value = false
                    feedbackError.value = it
                })
    }

}
