/*
 * Declares a Retrofit interface for course endpoints, together with the Gson-mapped request and
 * response models those endpoints use. Each call returns an RxJava Single wrapping
 * UniformResponse, so nothing is sent until the Single is subscribed. Callers pass either query
 * maps, such as the one CourseListReq.toMap builds, or a RegisterCourseReq body. Gson fills the
 * response classes by matching their SerializedName keys.
 */
package com.pridenia.english.data.remote

import com.google.gson.annotations.SerializedName
import com.pridenia.english.app.channelId
import com.pridenia.english.usecase.UniformResponse

import hx.infrastructure.env.HostApi

import io.reactivex.Single

import kotlin.jvm.Transient

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CourseService {
    @HostApi
    @GET("course/portal/api/v1/course/course_list")
    fun getCourseList(@QueryMap req:Map<String, String>): Single<UniformResponse<CourseData>>

    @HostApi
    @GET("zh/api/category/group/term")
    fun getCategoryGroup(@Query("share_char")shareChar:String): Single<UniformResponse<CategoryGroup>>

    /**
     * The default key lets Kotlin callers omit it, and it equals the fixed categoryKey in
     * GetCategoryReq.
     */
    @HostApi
    @GET("zh/api/get/category")
    fun getCategory(@Query("course_type")courseType:Int,
                    @Query("category_key")key:String = "english_grade_category"): Single<UniformResponse<Category>>

    @HostApi
    @POST("zh/api/term/signin/v2")
    fun registerCourse(@Body req:RegisterCourseReq): Single<UniformResponse<Register>>

    /**
     * Retrofit turns each Long value into a string query parameter named by its map key.
     */
    @HostApi
    @GET("course/portal/api/v1/course/study/report")
    fun getStudyReport(@QueryMap params:Map<String, Long>): Single<UniformResponse<StudyReport>>

    data class Course(
        @SerializedName("id")
        val id:Long,

        @SerializedName("course_type")
        val courseType:Int,

        @SerializedName("vip_type")
        val vipType:Int,

        @SerializedName("content")
        val content: CourseContent?,

        @SerializedName("title")
        val title:String?,

        @SerializedName("total_lesson")
        val totalLesson:Int,

        @SerializedName("horizontal_covers")
        val horizontalCovers:List<String>?,

        @SerializedName("finished_lessons")
        val finishedLessons:Int,

        @SerializedName("signin_create_time")
        val signInTime:Long
    ) {
        // kotlin.jvm.Transient makes the backing field transient, and Gson skips transient fields
        // by default. So registered never comes from the JSON and must be set locally. Because it
        // is declared in the body, it is also left out of equals, hashCode and copy.
        @Transient
        var registered = false
    }

    data class CourseContent(

            @SerializedName("level_image")
            val levelImage:List<String>?
    )

    data class CourseData (
            @SerializedName("course_list")
            val courseList:List<Course>?,

            @SerializedName("total")
            val total:Int
    )

    data class CategoryGroup (
            @SerializedName("items")
            val items:List<CategoryGroupItem>?
    )

    data class CategoryGroupItem(
            @SerializedName("zh_course_id")
            val courseId:Long,

            @SerializedName("share_char")
            val shareChar:String?,

            @SerializedName("term_id")
            val termId:String?
    )

    data class RegisterCourseReq(
            @SerializedName("u_cellphone")
            val phoneNum:String,

            @SerializedName("term")
            val shareChar:String
    ) {
        /**
         * Body properties are serialized by Gson but are not part of the data class equals or
         * copy. The private setter keeps checked at 0 for every request.
         */
        @SerializedName("checked")
        var checked = 0
            private set

        /**
         * The value is read from channelId when each request object is constructed, not when it is
         * sent.
         */
        @SerializedName("refer_source")
        val referSource = channelId.toString()

        @SerializedName("refer_id")
        val referId = "0002"
    }

    data class Register (
            @SerializedName("teacher_id")
            val teacherId:Long
    )

    data class Category (
            @SerializedName("category_share_chare")
            val categoryShare:String?
    )

    data class GetCategoryReq(
            @SerializedName("course_type")
            val courseType:Int
    ) {
        @SerializedName("category_key")
        val categoryKey = "english_grade_category"
    }

    data class StudyReport (
            @SerializedName("user_avatar")
            val avatar:String?,

            @SerializedName("background_url")
            val background:String?,

            @SerializedName("code_url")
            val qrCodeUrl:String?,

            @SerializedName("user_name")
            val username:String?,

            @SerializedName("lesson_picture")
            val lessonPicture:List<String>?,

            @SerializedName("word_num")
            val wordNum:Int,

            @SerializedName("crystal_num")
            val crystalNum:Int,

            @SerializedName("interaction")
            val interaction:Int,

            @SerializedName("insist_days")
            val insistDays:Int
    )

    data class CourseListReq(val signIn:Int,
                        val hasChapters:Boolean = true,
                        val page:Int = 1,
                        val size:Int = 10) {
        fun toMap():Map<String, String>{
            return mapOf(
                    "sign_in" to "$signIn",
                    "have_chapters" to if(hasChapters) "1" else "2",
                    "page" to "$page",
                    "size" to "$size",
                    "platform" to "11")
        }
    }
}
