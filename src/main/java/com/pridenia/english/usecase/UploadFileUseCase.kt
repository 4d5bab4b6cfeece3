/*
 * Uploads a local file, given by path, as a multipart form and returns the service's upload
 * response. The file check and any re-encoding run inside Single.fromCallable, so they happen on
 * subscription and their exceptions become Single errors. flatMap then builds the form and passes
 * its parts to commonService.uploadFile.
 */
package com.pridenia.english.usecase

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.pridenia.english.data.remote.CommonService

import io.reactivex.Single

import java.io.File
import java.io.FileOutputStream

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class UploadFileUseCase(
    private val context: Context,
    private val commonService: CommonService,
) : BaseUseCase2<String, CommonService.UploadFileResponse>() {
    override fun doExecute(params: String) =
        kotlin.run {
            Single.fromCallable {
                when {
                    // Only paths ending in lowercase .jpg, .png or .jpeg are size-checked; any
                    // other path is uploaded as is.
                    params.matches(Regex(".+\\.((jpg)|(png)|(jpeg))$")) -> {
                        val f = File(params)
                        when {
                            // A missing file also has length 0, so it fails here too.
                            f.length() <= 0L -> throw Exception("图片错误，请重新选择。图片大小= ${f.length().toInt()}")
                            // Above 5 × 1048576 = 5242880 bytes, the image is decoded and re-saved
                            // as JPEG at quality 80 in a private directory.
                            f.length() > 5 * 1048576L -> {
                                val bitmap = BitmapFactory.decodeFile(params)
                                val directory = context.getDir("tmp_pic", Context.MODE_PRIVATE)
                                // Every large image overwrites this same temp file.
                                val saveFile = File(directory, "upload_tmp.jpeg")
                                FileOutputStream(saveFile).use { fos ->
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                                    fos.flush()
                                }
                                saveFile
                            }
                            else -> f
                        }
                    }
                    else -> File(params)
                }
            }.flatMap {
                // The part's filename is always the original path, even when the body comes from
                // the re-encoded temp file.
                MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart(
                        "file",
                        params,
                        it.asRequestBody("multipart/form-data".toMediaType())
                    )
                    .addFormDataPart("project", "hx_english_app")
                    .build().parts.let { commonService.uploadFile(it) }

            }
        }

    override fun getDiagnosticID(): String = "UploadFileUseCase"
}
