/*
 * Declares the Retrofit endpoints of the privacy module; each method takes its full URL at call
 * time through @Url. PrivacyManager builds it in init and fetches protocol updates as a Single,
 * while both logout calls send the user token as the Authorization header.
 */
package com.privenix.privacy

import com.privenix.privacy.bean.AppUpdateAllBean
import com.privenix.privacy.bean.PlatformBean
import com.privenix.privacy.response.BaseResponse

import io.reactivex.Observable
import io.reactivex.Single

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

interface PrivacyService {
    /**
     * 获取最新协议信息
     */
    @GET
    fun getAppUpdateInfo(@Url url: String): Single<AppUpdateAllBean>

    /**
     * 本平台用户注销
     *
     * @param url url
     */
    @POST
    fun hxxUserRequestLogout(@Url url: String, @Header("Authorization") authorization: String, @Body bean: PlatformBean): Observable<BaseResponse<Any>>

    /**
     * 第三方平台用户注销
     *
     * @param url url
     */
    @POST
    fun dswUserRequestLogout(@Url url: String, @Header("Authorization") authorization: String): Observable<BaseResponse<Any>>
}
