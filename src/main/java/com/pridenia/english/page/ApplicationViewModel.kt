/*
 * Holds the app-wide login state as observable live data, set to a user on login and to the guest
 * user after logout. getUserInfo runs the user-info use case and, on success, republishes the user
 * read back from local storage. The use case's subscriptions go into one disposable container,
 * which is cleared when the view model is cleared.
 */
package com.pridenia.english.page

import android.app.Application
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.domain.User
import com.pridenia.english.domain.isGuest
import com.pridenia.english.usecase.user.UserInfoUseCase
import hx.infrastructure.android.app.VmLiveData
import hx.infrastructure.android.app.VmLiveDataMixin
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber
import java.util.HashMap

class ApplicationViewModel(application: Application) : AndroidViewModel(application), VmLiveDataMixin, KoinComponent {

    private val localDataSource by inject<LocalDataSource>()
    private val userInfoUseCase by inject<UserInfoUseCase>()
    private val compositeDisposable = CompositeDisposable()

    /**
     * 当前登录用户, 退出登录后为 GUEST.
     */
    val login = VmLiveData<User>()

    private val hashMapRequest = HashMap<Int, Boolean>()

    fun loggedIn(user: User) {
        login.setValue(user)
    }

    fun logout() {
        // Stores the guest user locally before publishing it, so getUserInfo's later reads of
        // local storage match the live value.
        localDataSource.forceSetUser(User.GUEST)

        loggedOut()
    }

    fun loggedOut() {
        // setValue is only allowed on the main thread; from any other thread the value is posted
        // and delivered later.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            login.setValue(User.GUEST)
        } else {
            login.postValue(User.GUEST)
        }
    }

    fun getUserInfo() {
        userInfoUseCase.execute(
                compositeDisposable
                , ""
                , {
                    Timber.d("getUserInfo onSuccess: $it")

                    // Publishes the user taken from local storage rather than the callback's
                    // result.
                    loggedIn(this@ApplicationViewModel.localDataSource.getUser())
                }
                , {
                    Timber.w(it, "getUserInfo onError")
                }
        )
    }

    fun isLoggedIn(): Boolean {
        return !login.value.isGuest()
    }

    override fun onCleared() {
        // Disposes any user-info request still pending.
        compositeDisposable.clear()
    }
}
