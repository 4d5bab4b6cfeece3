/*
 * Sends feedback text with optional image files as one multipart request, for logged-in users
 * only. doExecute reads the stored user first. A guest gets a Single that fails with
 * NotLoggedInException and no request is made. Otherwise it builds plain-text parts for the
 * content, the user key and a fixed value, plus file parts for images. It then maps the reply to a
 * bare Any, so callers only learn success or failure.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.data.remote.internal.base.NotLoggedInException
import com.pridenia.english.domain.isGuest
import io.reactivex.Single
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class FeedbackUseCase(
    private val localDataSource: LocalDataSource,
    private val commonService: CommonService
) : BaseUseCase2<FeedbackUseCase.Params, Any>() {

    class Params(val content: String, val images: List<String>)

    override fun doExecute(params: Params): Single<Any> {
        val user = localDataSource.getUser()
        return if (user.isGuest()) {
            // fromCallable defers the throw until subscription, so the error reaches the
            // subscriber's onError instead of escaping doExecute.
            Single.fromCallable {
                throw NotLoggedInException()
            }
        } else {
            val requestBody = { value: String ->
                value.toRequestBody("text/plain".toMediaType())
            }

            // Each part keeps the file's own name as its filename, and the path is not checked for
            // existence here. Images after the third in the list are silently ignored.
            val fileRequestBody = { key: String, path: String ->
                val file = File(path)
                val requestFile =
                    file.asRequestBody("multipart/form-data".toMediaType())
                MultipartBody.Part.createFormData(key, file.name, requestFile)
            }

            // Up to three images are attached
            commonService.feedback(
                requestBody(params.content),
                requestBody(user.key),
                requestBody(11.toString()),
                if (params.images.isNotEmpty()) fileRequestBody("feedback_img1", params.images[0]) else null,
                if (params.images.size > 1) fileRequestBody("feedback_img2", params.images[1]) else null,
                if (params.images.size > 2) fileRequestBody("feedback_img3", params.images[2]) else null
            )
                .handleUniformResponse()
                .map { Any() }
        }
    }

    override fun getDiagnosticID(): String = "FeedbackUseCase"

}
