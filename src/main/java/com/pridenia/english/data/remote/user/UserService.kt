/*
 * Declares the Retrofit endpoints for the user account: three logins, logout, profile and
 * achievement reads, profile, avatar, phone and password updates, and feedback upload. Every call
 * returns an RxJava Single, so no request is sent until something subscribes to it. Replies come
 * in three wrappers: GeneralResponse when no data comes back, GGResponse for a typed payload, and
 * UniformResponse for password login only.
 */
package com.pridenia.english.data.remote.user

import com.pridenia.english.data.remote.internal.base.GGResponse
import com.pridenia.english.data.remote.internal.base.GeneralResponse
import com.pridenia.english.data.remote.internal.bean.UpdatePasswordInfo
import com.pridenia.english.data.remote.internal.bean.UserInfo
import com.pridenia.english.data.remote.internal.bean.VerificationInfo
import com.pridenia.english.usecase.UniformResponse

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserService {

    /**
     * Sent as a multipart form, with text fields as RequestBody parts. All three image parts are
     * non-null, so a caller with fewer images still has to supply a part for each one.
     */
    @Multipart
    @POST("user/feedback")
    fun feedback(
            @Part("content") content: RequestBody,
            @Part("key") key: RequestBody,
            @Part("platform") platform: RequestBody,
            @Part feedback_img1: MultipartBody.Part,
            @Part feedback_img2: MultipartBody.Part,
            @Part feedback_img3: MultipartBody.Part
    ): Single<GeneralResponse>


    @POST("user/medal")
    fun getAchievements(@Body request: GetAchievementRequest): Single<GGResponse<GetAchievementData>>


    @POST("user/info")
    fun getUserInfo(@Body request: GetUserInfoRequest): Single<GGResponse<GetUserInfoData>>

    @POST("login")
    fun loginFromCode(@Body requestCode: UserInfo.RequestCode): Single<GGResponse<UserInfo.Response>>

    /**
     * Uses the same path as loginFromCode; only the body type and the UniformResponse wrapper
     * differ.
     */
    @POST("login")
    fun loginFromPwd(@Body user: UserInfo.Request): Single<UniformResponse<UserInfo.Response>>


    /**
     * Unlike the other two logins, this path carries an api/v1.0 prefix.
     */
    @POST("api/v1.0/login")
    fun loginFromWx(@Body requestWx: UserInfo.RequestWx): Single<GGResponse<UserInfo.Response>>

    /**
     * 用于用户登出
     */
    @POST("logout")
    fun logout(@Body logoutRequest: LogoutRequest): Single<GeneralResponse>

    @POST("user/verification")
    fun sendVerificationCodeSingle(@Body request: VerificationInfo.Request): Single<GeneralResponse>

    /**
     * The version: v1.1 header is sent with this call only, and the reply payload is left untyped
     * as Any.
     */
    @Headers("version: v1.1")
    @POST("user/avatar/upload")
    fun submitAvatarV1_1(@Body request: UpdateAvatarRequest): Single<GGResponse<Any>>

    @POST("user/cellphone/update")
    fun updateCellphoneSingle(@Body request: UpdateCellphoneRequest): Single<GeneralResponse>

    @POST("user/password/update")
    fun updatePasswordSingle(@Body request: UpdatePasswordInfo.Request):Single<GeneralResponse>


    @POST("user/info/update")
    fun updateUserInfo(@Body request : UpdateUserInfoRequest): Single<GGResponse<UpdateUserInfoData>>

}
