/*
 * Runs phone and WeChat login, verification-code requests and WeChat binding. Each method starts a
 * use case tied to this view model and reports its outcome through observable fields rather than a
 * return value. A successful login stores loginData, clears loginError and then calls getUserInfo.
 * A WeChat login whose account has no phone number bound publishes bindPhoneNumKey instead, which
 * observers can use for a phone-binding step.
 */
package com.pridenia.english.page.login

import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.page.account.AccountViewModel
import com.pridenia.english.usecase.user.BindWeChatUseCase
import com.pridenia.english.usecase.user.GetVerificationCodeUseCase
import com.pridenia.english.usecase.user.LoginByPhoneUseCase
import com.pridenia.english.usecase.user.LoginByWeChatUseCase
import com.pridenia.english.wxapi.WXApiUtil

import org.koin.core.component.inject

import timber.log.Timber

class LoginViewModel : AccountViewModel() {
    private val api by inject<WXApiUtil>()
    private val loginByWeChatUseCase: LoginByWeChatUseCase by inject()
    private val loginByPhoneUseCase: LoginByPhoneUseCase by inject()
    private val getVerificationCodeUseCase: GetVerificationCodeUseCase by inject()
    private val bindWeChatUseCase: BindWeChatUseCase by inject()

    val verificationCode = VmLiveData<Boolean>()
    val verificationCodeError = VmLiveData<Throwable>()

    val bindWeChat = VmLiveData<Boolean>()
    val bindWeChatError = VmLiveData<Throwable>()

    /**
     * This carries the bind key from a WeChat login whose account has no phone bound. It is set
     * only when that key is non-empty.
     */
    val bindPhoneNumKey = VmLiveData<String>()

    /**
     * This holds the latest successful response from either login path. It stays null until one
     * succeeds and is never cleared here.
     */
    var loginData: AccountService.LoginData? = null

    fun startWxLogin(): Boolean {
        Timber.i("startWxLogin")
        return api.wechatLogin()
    }

    fun loginByWeChat(code: String) {
        loginByWeChatUseCase
                .execute(
                        lifecycleOwner = this,
                        params = AccountService.LoginByWeChatReq(code),
                        onSuccess = {
                            loginData = it
                            if (it.isPhoneNumBound) {
                                // The error is cleared before getUserInfo so that observers do not
                                // keep showing an earlier failure.
                                loginError.value = null
                                getUserInfo()
                            } else {
                                // An unbound account without a bind key cannot go on to binding,
                                // so the case is reported as a login error.
                                if (it.bindKey.isNullOrEmpty()) {
                                    loginError.value = IllegalArgumentException("bind_key is empty")
                                } else {
                                    bindPhoneNumKey.value = it.bindKey
                                }
                            }
                        },
                        onError = { loginError.value = it }
                )
    }

    fun loginByPhone(phoneNum: String, verificationCode: String) {
        loginByPhoneUseCase
                .execute(
                        lifecycleOwner = this,
                        params = AccountService.LoginByPhoneReq(phoneNum, verificationCode),
                        onSuccess = {
                            loginData = it
                            loginError.value = null
                            getUserInfo()
                        },
                        onError = { loginError.value = it }
                )
    }

    /**
     * Both fields are written on each outcome so that observers see a matching pair: true with a
     * null error on success, false with the throwable on failure.
     */
    fun requestVerificationCode(phoneNum: String) {
        getVerificationCodeUseCase
                .execute(
                        lifecycleOwner = this,
                        params = phoneNum,
                        onSuccess = {
                            verificationCode.value = true
                            verificationCodeError.value = null
                        },
                        onError = {
                            verificationCode.value = false
                            verificationCodeError.value = it
                        }
                )
    }

    /**
     * This skips the login requests entirely, clears any earlier error and goes straight to
     * getUserInfo.
     */
    fun forceLoggedIn() {
        loginError.value = null
        getUserInfo()
    }

    /**
     * The request pairs the WeChat code with userPrefs.key. On failure bindWeChat becomes null,
     * not false.
     */
    fun bindWeChat(code: String) {
        bindWeChatUseCase
                .execute(
                        lifecycleOwner = this,
                        params = AccountService.BindWeChatReq(code, userPrefs.key),
                        onSuccess = {
                            userInfo.value?.let { userInfoData ->
                                val source = userInfoData.source
                                // The current user info is copied with the new key as its token
                                // and the new expiry, then rewrapped with its original source. If
                                // userInfo holds no value, nothing is rewritten, but bindWeChat is
                                // still set.
                                val userInfo = userInfoData.userInfo.copy(token = it.key)
                                userInfo.expire = it.expireTime
                                this.userInfo.value = UserInfoData(source, userInfo)
                            }
                            bindWeChat.value = it.isWeChatBound
                            bindWeChatError.value = null
                        },
                        onError = {
                            bindWeChat.value = null
                            bindWeChatError.value = it
                        }
                )
    }
}
