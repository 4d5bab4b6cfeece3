/*
 * Runs LogoutUseCase2 and reports the outcome through logoutError: null on success and the
 * throwable on failure, so observers tell the two cases apart by nullness.
 */
package com.pridenia.english.page.usercenter

import com.pridenia.english.page.account.AccountViewModel
import com.pridenia.english.usecase.user.LogoutUseCase2
import org.koin.core.component.inject
import timber.log.Timber

class UserCenterViewModel : AccountViewModel() {

    private val logoutUseCase: LogoutUseCase2 by inject()

    val logoutError = VmLiveData<Throwable>()

    fun logout() {
        logoutUseCase.execute(this, null, {
            Timber.i("logout onSuccess")
            setValue(logoutError, null)
        }, {
            Timber.e(it, "logout onError")
            setValue(logoutError, it)
        })
    }
}
