/*
 * Backs the account screen by loading the user's profile, binding a phone number and editing
 * profile fields, including an avatar upload. Each edit builds a full UpdateUserInfoReq in which
 * only the edited field is new. The other fields come from userPrefs, and the phone number comes
 * from the last published userInfo. Results go to userInfo, tagged with a UserInfoSource naming
 * the action that produced them. Failures go to separate error streams, and a successful phone
 * binding triggers a fresh getUserInfo.
 */
package com.pridenia.english.page.account

import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.user.AccountService.BindPhoneNumReq
import com.pridenia.english.data.remote.user.AccountService.UpdateUserInfoReq
import com.pridenia.english.data.remote.user.AccountService.UserInfo
import com.pridenia.english.page.base.BaseViewModel
import com.pridenia.english.usecase.UploadFileUseCase
import com.pridenia.english.usecase.user.BindPhoneNumUseCase
import com.pridenia.english.usecase.user.UpdateUserInfoUseCase
import com.pridenia.english.usecase.user.UserInfoUseCase
import org.koin.core.component.inject

open class AccountViewModel : BaseViewModel() {
    protected val userPrefs: UserPrefs by inject()
    private val userInfoUseCase: UserInfoUseCase by inject()
    private val uploadFileUseCase: UploadFileUseCase by inject()
    private val bindPhoneNumUseCase: BindPhoneNumUseCase by inject()
    private val updateUserInfoUseCase: UpdateUserInfoUseCase by inject()

    /**
     * Set only by bindPhoneNum, and reset to null when a binding succeeds.
     */
    val loginError = VmLiveData<Throwable>()
    val userInfo = VmLiveData<UserInfoData>()
    val userInfoError = VmLiveData<Throwable>()
    val updateUserInfoError = VmLiveData<Throwable>()

    /**
     * Success publishes the profile and clears userInfoError. Failure clears userInfo too, so
     * later edits send a null uPhoneNum until a fetch succeeds.
     */
    fun getUserInfo() {
        userInfoUseCase.execute(lifecycleOwner = this, params = "", onSuccess = {
            userInfo.value = UserInfoData(source = UserInfoSource.Get, userInfo = it)
            userInfoError.value = null
        }, onError = {
            userInfo.value = null
            userInfoError.value = it
        })
    }

    fun bindPhoneNum(phoneNum: String, code: String, bindKey: String) {
        // The bind response itself is not published. On success the profile is reloaded, so
        // observers see a userInfo with source Get rather than a bind-specific source.
        bindPhoneNumUseCase.execute(lifecycleOwner = this, params = BindPhoneNumReq(phoneNum, code, bindKey), onSuccess = {
            loginError.value = null
            getUserInfo()
        }, onError = {
            loginError.value = it
        })
    }

    /**
     * The unchanged name is read from userPrefs, not from the profile currently held in userInfo.
     */
    fun updateGender(gender: Int) {
        updateChildNameAndGender(childName = userPrefs.childName, gender = gender)
    }

    fun updateNickname(childName: String) {
        updateChildNameAndGender(childName = childName, gender = userPrefs.gender)
    }

    fun updateChildNameAndGender(childName: String, gender: Int) {
        // uPhoneNum is null whenever userInfo holds nothing, for example before the first fetch or
        // after a failed one.
        val info = UpdateUserInfoReq(
            avatarUrl = userPrefs.avatarUrl,
            birthday = userPrefs.birthday,
            childName = childName,
            province = userPrefs.province,
            city = userPrefs.city,
            gender = gender,
            grade = userPrefs.grade,
            uPhoneNum = userInfo.value?.userInfo?.uPhoneNum
        )
        updateUserInfo(UserInfoSource.NicknameAndGender, info)
    }

    fun updateBirthday(birthday: String) {
        val info = UpdateUserInfoReq(
            avatarUrl = userPrefs.avatarUrl,
            birthday = birthday,
            childName = userPrefs.childName,
            province = userPrefs.province,
            city = userPrefs.city,
            gender = userPrefs.gender,
            grade = userPrefs.grade,
            uPhoneNum = userInfo.value?.userInfo?.uPhoneNum
        )
        updateUserInfo(UserInfoSource.Birthday, info)
    }

    fun uploadAndUpdateAvatar(avatarFilePath: String) {
        uploadFileUseCase.execute(lifecycleOwner = this, params = avatarFilePath, onSuccess = {
            val url = it.data?.url
            if (url.isNullOrEmpty()) {
                updateUserInfoError.value = IllegalArgumentException("upload avatar file failed: empty avatar url")
            } else {
                updateAvatar(url)
            }
        }, onError = {
            updateUserInfoError.value = it
        })
    }

    fun updateAvatar(avatarUrl: String) {
        val info = UpdateUserInfoReq(
            avatarUrl = avatarUrl,
            birthday = userPrefs.birthday,
            childName = userPrefs.childName,
            province = userPrefs.province,
            city = userPrefs.city,
            gender = userPrefs.gender,
            grade = userPrefs.grade,
            uPhoneNum = userInfo.value?.userInfo?.uPhoneNum
        )
        updateUserInfo(UserInfoSource.Avatar, info)
    }

    /**
     * Unlike getUserInfo, a failure here leaves the previous userInfo value in place and only sets
     * the error.
     */
    private fun updateUserInfo(source: UserInfoSource, info: UpdateUserInfoReq) {
        updateUserInfoUseCase.execute(lifecycleOwner = this, params = info, onSuccess = {
            userInfo.value = UserInfoData(source = source, userInfo = it)
            updateUserInfoError.value = null
        }, onError = {
            updateUserInfoError.value = it
        })
    }

    enum class UserInfoSource { Get, NicknameAndGender, Birthday, Avatar, BindWeChat }
    /**
     * Pairs a profile with the action that produced it, so observers can react to, for example, an
     * Avatar update differently from a Get.
     */
    data class UserInfoData(val source: UserInfoSource, val userInfo: UserInfo)
}
