/*
 * Retrofit turns each declared call into an HTTP request whose result arrives as an RxJava Single,
 * and Gson maps the nested data classes here to and from JSON. Uploads and feedback are sent as
 * multipart bodies. Poster assembly posts an AssemblePoster tree (config, blocks, positions) and
 * reads back an image URL. The version check reads a fixed JSON file into UpdateData, whose
 * UpdateInfo is Parcelable. Absolute URLs in annotations bypass the Retrofit base URL, while
 * relative paths resolve against it.
 */
package com.pridenia.english.data.remote

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.pridenia.english.data.remote.internal.okhttp.CustomTimeout
import com.pridenia.english.usecase.UniformResponse

import hx.infrastructure.env.HostApi

import io.reactivex.Single

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface CommonService {
    @Multipart
    @POST("/uproxy/upload")
    @CustomTimeout(
        connect = 30,
        read = 120,
        write = 120
    )
    @HostApi
    fun uploadFile(@Part body: List<MultipartBody.Part>): Single<UploadFileResponse>

    @POST("https://img.learning-app.example/drawing")
    fun assemblePoster(@Body poster: AssemblePoster): Single<AssembleResponse>

    @Multipart
    @POST("api/v1.0/user/feedback")
    fun feedback(
        @Part("content") content: RequestBody,
        @Part("key") key: RequestBody,
        @Part("platform") platform: RequestBody,
        @Part feedback_img1: MultipartBody.Part?,
        @Part feedback_img2: MultipartBody.Part?,
        @Part feedback_img3: MultipartBody.Part?
    ): Single<UniformResponse<Any>>


    @GET("https://sc2.learning-app.example/app/version_upgrade/app_ai_english_upgrade.json")
    fun getUpdateVersion(): Single<UpdateData>

    @GET
    fun getString(@Url url: String): Single<ResponseBody>

    @GET
    @Streaming
    fun get(@Url url: String): Single<ResponseBody>

    /**
     * Every parameter has a default, so Kotlin gives a no-argument constructor and a key missing
     * from the JSON leaves its default in place. The capitalised keys map onto lower-case
     * properties.
     */
    data class UploadFileResponse(
        @SerializedName("Code")
        var code: Int = 0,
        @SerializedName("Data")
        var data: DataBean? = null,
        @SerializedName("Msg")
        var msg: String? = null
    ) {
        data class DataBean(
            @SerializedName("URL")
            var url: String? = null
        )
    }

    data class AssemblePoster(
        @SerializedName("background_url")
        val backgroundUrl: String,
        @SerializedName("config")
        val config: AssembleConfig
    )

    data class AssembleConfig(
        @SerializedName("name")
        val name: String,
        @SerializedName("blocks")
        val blocks: List<AssembleBlock>
    )

    data class AssembleBlock(
        @SerializedName("param")
        val param: String,
        @SerializedName("block_type")
        val blockType: Int,
        @SerializedName("position")
        val position: AssemblePosition,
        @SerializedName("font_size")
        val fontSize: Int = 0,
        @SerializedName("font_color")
        val fontColor: String = ""
    )

    data class AssemblePosition(
        @SerializedName("x")
        val x: Int,
        @SerializedName("y")
        val y: Int,
        @SerializedName("width")
        val width: Int = 0,
        @SerializedName("height")
        val height: Int = 0
    )

    data class AssembleResult(
        @SerializedName("image_url")
        val imageUrl: String
    )

    data class AssembleResponse(
        @SerializedName("code")
        val code: Int,
        @SerializedName("msg")
        val msg: String?,
        @SerializedName("data")
        val data: AssembleResult?
    )

    /**
     * The JSON nests this app's update details under the "android" key; data stays null if that
     * key is absent.
     */
    data class UpdateData(
        @SerializedName("android")
        var data: UpdateInfo?
    )

    data class UpdateInfo(
        /**
         * 版本号
         */
        @SerializedName("version")
        var version: String?,
        /**
         * 下载地址
         */
        @SerializedName("download_url")
        var downloadUrl: String?,
        /**
         * 更新内容
         */
        @SerializedName("content")
        var content: List<String>?,
        /**
         * 是否强制更新
         */
        @SerializedName("force")
        var isForce: Boolean,
        /**
         * 强制最低更新版本
         */
        @SerializedName("force_version")
        var forceVersion: String?
    ) : Parcelable {
        // Fields are read in the exact order writeToParcel writes them, and any non-zero byte is
        // read back as true for isForce.
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()
        )

        // This order must match the Parcel constructor, so a new field has to be added at the same
        // position in both.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(version)
            parcel.writeString(downloadUrl)
            parcel.writeStringList(content)
            parcel.writeByte(if (isForce) 1 else 0)
            parcel.writeString(forceVersion)
        }

        override fun describeContents(): Int = 0

        // Naming the companion CREATOR gives a static field with that name, which Android looks up
        // to rebuild UpdateInfo from a Parcel.
        companion object CREATOR : Parcelable.Creator<UpdateInfo> {
            override fun createFromParcel(parcel: Parcel): UpdateInfo = UpdateInfo(parcel)

            override fun newArray(size: Int): Array<UpdateInfo?> = arrayOfNulls(size)
        }
    }
}
