/*
 * Sends an account deregistration request for the current user source and reports the outcome
 * through three LiveData fields that the screen observes. onUserRequestLogout picks the HXX or DSW
 * service call from PrivacyManager.userSource. Each call gets its endpoint from
 * getLogoutRequestUrl, which branches on userSource and then on PrivacyManager.environment. Both
 * calls run on the io scheduler and deliver on the main thread, so the shared observer from
 * createUserRequestLogoutObserver can set LiveData.value directly.
 */
package com.privenix.privacy.logout

import androidx.lifecycle.MutableLiveData
import com.privenix.privacy.BasePrivacyViewModel
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.PrivacyService
import com.privenix.privacy.bean.PlatformBean
import com.privenix.privacy.constant.PrivacyConst
import com.privenix.privacy.constant.UserSource
import com.privenix.privacy.response.BaseResponse
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 注销用户页面
 */
class PrivacyLogoutViewModel : BasePrivacyViewModel() {

    /**
     *  加载状态
     */
    val loading = MutableLiveData<Boolean>()

    /**
     * 申请注销是否成功
     */
    val hasRequestLogoutSuccess = MutableLiveData<Boolean>()

    /**
     * 提示信息
     */
    val toast = MutableLiveData<String>()

    /**
     * The when is an expression with no else, so it compiles only while HXX and DSW cover every
     * UserSource value; a new source needs a branch here and in onUserRequestLogout.
     */
    private fun getLogoutRequestUrl(): String {
        // 注销用户申请
        return when (PrivacyManager.userSource) {
            UserSource.HXX -> {
                getHxxLogoutRequestUrl()
            }
            UserSource.DSW -> {
                getDswLogoutRequestUrl()
            }
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun getHxxLogoutRequestUrl(): String {
        // Any environment other than beta or develop, including an unknown one, gets the
        // production URL; for example, ENVIRONMENT_DEVELOP yields HXX_DEVELOP_REQUEST_LOGOUT.
        return when (PrivacyManager.environment) {
            PrivacyConst.ENVIRONMENT_BETA -> HXX_BETA_REQUEST_LOGOUT
            PrivacyConst.ENVIRONMENT_DEVELOP -> HXX_DEVELOP_REQUEST_LOGOUT
            else -> HXX_PRODUCT_REQUEST_LOGOUT
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun getDswLogoutRequestUrl(): String {
        // Same environment mapping as the HXX helper, but it returns the DSW endpoints.
        return when (PrivacyManager.environment) {
            PrivacyConst.ENVIRONMENT_BETA -> DSW_BETA_REQUEST_LOGOUT
            PrivacyConst.ENVIRONMENT_DEVELOP -> DSW_DEVELOP_REQUEST_LOGOUT
            else -> DSW_PRODUCT_REQUEST_LOGOUT
        }
    }

    /**
     * The authorization value is passed unchanged to the service call; results arrive only through
     * loading, hasRequestLogoutSuccess and toast.
     */
    fun onUserRequestLogout(authorization: String) {
        when (PrivacyManager.userSource) {
            UserSource.HXX -> {
                onHxxRequestLogout(authorization)
            }
            UserSource.DSW -> {
                onDswRequestLogout(authorization)
            }
        }
    }

    /**
     * Inside with(PrivacyManager), service and platform resolve to PrivacyManager members; the HXX
     * call is the only one that sends a PlatformBean body.
     */
    private fun onHxxRequestLogout(authorization: String) {
        with(PrivacyManager) {
            service.hxxUserRequestLogout(
                getLogoutRequestUrl(), authorization, PlatformBean(platform)
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(createUserRequestLogoutObserver())
        }
    }

    /**
     * The DSW call sends only the URL and the authorization, with no body.
     */
    private fun onDswRequestLogout(authorization: String) {
        with(PrivacyManager) {
            service.dswUserRequestLogout(getLogoutRequestUrl(), authorization)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(createUserRequestLogoutObserver())
        }
    }

    /**
     * A new observer is built for each request, and both user-source paths share its handling.
     */
    internal fun createUserRequestLogoutObserver(): Observer<BaseResponse<Any>> {
        return object : Observer<BaseResponse<Any>> {

            override fun onSubscribe(d: Disposable) {
                // The subscription goes to the base class's plus before loading is shown.
                plus(d)
                loading.value = true
            }

            /**
             * A transport or parsing failure clears loading and shows a fixed failure message;
             * hasRequestLogoutSuccess is left unchanged.
             */
            override fun onError(e: Throwable) {
                e.printStackTrace()
                loading.value = false
                toast.value = "申请注销失败"
            }

            /**
             * loading is cleared in onNext or onError, so nothing is needed here.
             */
            override fun onComplete() {
                // 无需操作
            }

            override fun onNext(t: BaseResponse<Any>) {
                loading.value = false
                // Only code 20000 counts as success; hasRequestLogoutSuccess is set to true here
                // and back to false only by the screen that takes it.
                if (t.code == 20000) {
                    hasRequestLogoutSuccess.value = true
                    toast.value = "申请注销成功，${PrivacyManager.appName}工作人员将在7日内联系您"
                } else {
                    // For a non-success code, the server's msg is shown; when msg is null the
                    // toast is set to an empty string.
                    toast.value = t.msg ?: ""
                }
            }
        }
    }

    /**
     * Six endpoints, one per user source and environment, read only by the two URL helpers.
     */
    companion object {

        @Suppress("SpellCheckingInspection")
        private const val HXX_PRODUCT_REQUEST_LOGOUT =
            "https://api-a.vendor.example/api/v1.1/user/unsubscribe/apply"

        @Suppress("SpellCheckingInspection")
        private const val HXX_BETA_REQUEST_LOGOUT =
            "https://api-a-beta.vendor.example/api/v1.1/user/unsubscribe/apply"

        @Suppress("SpellCheckingInspection")
        private const val HXX_DEVELOP_REQUEST_LOGOUT =
            "https://api-a-test.vendor.example/api/v1.1/user/unsubscribe/apply"

        @Suppress("SpellCheckingInspection")
        private const val DSW_PRODUCT_REQUEST_LOGOUT =
            "https://api-b.vendor.example/readportal/api/v1.0/user/deleteLoginAccount"

        @Suppress("SpellCheckingInspection")
        private const val DSW_BETA_REQUEST_LOGOUT =
            "https://api-b-beta.vendor.example/readportal/api/v1.0/user/deleteLoginAccount"

        @Suppress("SpellCheckingInspection")
        private const val DSW_DEVELOP_REQUEST_LOGOUT =
            "https://api-b-test.vendor.example/readportal/api/v1.0/user/deleteLoginAccount"
    }

}
