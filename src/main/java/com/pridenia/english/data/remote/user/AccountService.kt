/*
 * Declares the Retrofit endpoints for the verification code, login, account binding, user profile
 * and logout, along with the Gson request and response bodies they use. Each call returns an
 * RxJava Single. The request classes set fixed fields such as kind, app and source in their class
 * bodies, so their constructors take only user input. Four methods share the msauth/login path and
 * differ only by body: kind 11 for phone, kind 9 for WeChat, and a bind_key when a second login
 * method is attached to an account. Properties declared in a class body are left out of data-class
 * equals, hashCode and copy.
 */
package com.pridenia.english.data.remote.user

import com.google.gson.annotations.SerializedName
import com.pridenia.english.app.channelId
import com.pridenia.english.usecase.UniformResponse
import hx.infrastructure.env.HostApi
import hx.infrastructure.env.HostHxApi
import io.reactivex.Single
import java.util.UUID
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AccountService {
    /**
     * The only endpoint tagged HostHxApi; every other method here carries HostApi.
     */
    @HostHxApi
    @POST("api/v1.0/user/verification")
    fun getVerificationCode(@Body req: VerificationCodeReq): Single<UniformResponse<Any>>

    /**
     * Unlike the other login calls, the reply is parsed as LoginResp, with code, msg and data at
     * the top level, not through UniformResponse.
     */
    @HostApi
    @POST("msauth/login")
    fun loginByPhone(@Body req: LoginByPhoneReq): Single<LoginResp>

    /**
     * Uses the same path as login; the bind_key taken from an earlier LoginData links the WeChat
     * code to that account.
     */
    @HostApi
    @POST("msauth/login")
    fun bindWeChat(@Body req: BindWeChatReq): Single<UniformResponse<LoginData?>>

    /**
     * Phone binding also posts to msauth/login, sending kind 11 together with the earlier
     * bind_key.
     */
    @HostApi
    @POST("msauth/login")
    fun bindPhoneNum(@Body req: BindPhoneNumReq): Single<UniformResponse<LoginData?>>

    @HostApi
    @GET("front/api/user_info/full/v1")
    fun getUserInfo(): Single<UniformResponse<UserInfoData?>>

    @HostApi
    @POST("front/api/user_info/update/v1")
    fun updateUserInfo(@Body userInfo: UpdateUserInfoReq): Single<UniformResponse<UserInfoData?>>

    @HostApi
    @POST("msauth/login")
    fun login(@Body req: LoginByWeChatReq): Single<UniformResponse<LoginData?>>

    @HostApi
    @POST("msauth/logout")
    fun logout(): Single<UniformResponse<Any>>




    data class VerificationCodeReq(
            @SerializedName("cellphone") val phoneNum: String
    )

    /**
     * _code is Transient, so Gson skips it; its value reaches the JSON only through code below.
     */
    data class LoginByPhoneReq(
            @SerializedName("cellphone") val phoneNum: String,
            @SerializedName("sms_code") val verificationCode: String? = null,
            @Transient val _code: String? = null
    ) {
        // A null or empty _code yields "english"; a _code of "abc" is sent as "abc".
        @SerializedName("code") //未指定时使用 "english"
        val code: String = when {
            _code.isNullOrEmpty() -> "english"
            else -> _code
        }

        @SerializedName("kind") //登录方式：微信；手机
        val kind: Int = 11

        @SerializedName("app") //应用标识
        val app: String = "english"

        // channelId is read once, when the request object is built.
        @SerializedName("source") //渠道来源
        val source: Int = channelId

        @SerializedName("user_status")
        val userStatus: Boolean = true
    }

    data class LoginByWeChatReq(
            @SerializedName("code") val code: String
    ) {
        @SerializedName("kind") //登录方式：微信；手机
        val kind: Int = 9

        @SerializedName("app") //应用标识
        val app: String = "english"

        @SerializedName("source") //渠道来源
        val source: Int = channelId

        @SerializedName("user_status")
        val userStatus: Boolean = true
    }

    data class BindWeChatReq(
            @SerializedName("code") val code: String,
            @SerializedName("bind_key") val token: String
    ) {
        /**
         * Sends the same fixed kind, app and source values as LoginByWeChatReq; only bind_key is
         * added.
         */
        @SerializedName("kind") //登录方式：微信；手机
        val kind: Int = 9

        @SerializedName("app") //应用标识
        val app: String = "english"

        @SerializedName("source") //渠道来源
        val source: Int = channelId

        @SerializedName("user_status")
        val userStatus: Boolean = true
    }

    data class BindPhoneNumReq(
            @SerializedName("cellphone") var phoneNum: String,
            @SerializedName("sms_code") var verificationCode: String,
            @SerializedName("bind_key") val bindKey: String
    ) {
        /**
         * Each instance gets a new random UUID, so copy() produces a fresh code, yet two requests
         * with equal constructor values still compare equal.
         */
        @SerializedName("code")  //随机生成
        val code: String = UUID.randomUUID().toString()

        @SerializedName("kind") //登录方式：微信；手机
        val kind: Int = 11

        @SerializedName("app") //应用标识
        val app: String = "english"

        @SerializedName("source") //渠道来源
        val source: Int = channelId
    }

    /**
     * user is nullable, so a profile reply can parse with no user in it.
     */
    data class UserInfoData(
            @SerializedName("user") val user: UserInfo?
    )

    /**
     * The constructor values are Transient and not sent; the JSON names belong to the body fields
     * below, and only gender is sent as given.
     */
    data class UpdateUserInfoReq(
            @Transient val avatarUrl: String?,
            @Transient val birthday: String?,
            @Transient val childName: String?,
            @Transient val province: String?,
            @Transient val city: String?,
            @SerializedName("gender") val gender: Int,
            @Transient val grade: String?,
            @Transient val uPhoneNum: String?
    ) {
        /**
         * Each field stores its constructor value, with "" and null both stored as null, so a
         * blank input ends up the same as a missing one.
         */
        @SerializedName("avatar_url") val _avatarUrl: String? = emptyToNull(avatarUrl)
        @SerializedName("birthday") val _birthday: String? = emptyToNull(birthday)
        @SerializedName("child_nn") val _childName: String? = emptyToNull(childName)
        @SerializedName("province") val _province: String? = emptyToNull(province)
        @SerializedName("city") val _city: String? = emptyToNull(city)
        @SerializedName("grade") val _grade: String? = emptyToNull(grade)
        @SerializedName("u_cellphone") val _uPhoneNum: String? = emptyToNull(uPhoneNum)

        /**
         * Reads only its argument, so calling it from the initializers above depends on no other
         * field.
         */
        private fun emptyToNull(value: String?) = when {
            value.isNullOrEmpty() -> null
            else -> value
        }
    }

    data class UserInfo(
            @SerializedName("avatar_url") val avatarUrl: String?,
            @SerializedName("birthday") val birthday: String?,
            @SerializedName("cellphone") val phoneNum: String?,
            @SerializedName("child_nn") val childName: String?,
            @SerializedName("country") val country: String?,
            @SerializedName("province") val province: String?,
            @SerializedName("city") val city: String?,
            @SerializedName("gender") val gender: Int,
            @SerializedName("grade") val grade: String?,
            @SerializedName("language") val language: String?,
            @SerializedName("nick_name") val nickname: String?,
            @SerializedName("number") val number: Long,
            @SerializedName("vip_type") val vipType: Int,
            @SerializedName("user_id") val userId: Long, //用户id
            @SerializedName("token") val token: String?,
            @SerializedName("u_cellphone") val uPhoneNum: String? = null
    ) {
        /**
         * A var in the class body, so it can be set after parsing; it is left out of equals,
         * hashCode and copy.
         */
        @SerializedName("expire") var expire: Long = 0
    }

    /**
     * key holds the user key, and bindKey matches the bind_key field of the bind requests.
     */
    data class LoginData(
            @SerializedName("key") val key: String?, //用户key
            @SerializedName("expire") val expire: Long,
            @SerializedName("expire_time") val expireTime: Long,
            @SerializedName("bind_key") val bindKey: String? //绑定操作的key
    ) {
        /**
         * These are Transient and never read from or written to JSON, so they are false after
         * parsing until code sets them.
         */
        @Transient var isWeChatBound: Boolean = false
        @Transient var isPhoneNumBound: Boolean = false
    }

    data class LoginResp(
            @SerializedName("code") val code: Int,
            @SerializedName("msg") val msg: String?,
            @SerializedName("data") val data: LoginData?
    )
}
