/*
 * Downloads the response body of a URL into the app's external downloads directory and emits the
 * saved file's absolute path. doExecute maps the result of commonService.get: it picks a file
 * name, copies the byte stream to disk, then returns the path.
 */
package com.pridenia.english.usecase

import android.content.Context
import android.os.Environment
import com.pridenia.english.data.remote.CommonService
import io.reactivex.Single
import java.io.File
import java.io.FileOutputStream

class DownloadFileUseCase(
    private val context: Context,
    private val commonService: CommonService
) :
    BaseUseCase2<DownloadFileUseCase.Param, String>() {

    /**
     * fileName defaults to empty, which makes doExecute generate a timestamped name from type.
     */
    data class Param(
        val type: Type,
        val url: String,
        val fileName: String = ""
    )

    enum class Type {
        APK, IMAGE, AUDIO
    }

    override fun doExecute(params: Param): Single<String> {
        return commonService.get(params.url).map {
            // Without an explicit name, use a timestamp with an extension matching the type
            val fileName = if (params.fileName.isNotEmpty()) {
                params.fileName
            } else {
                "${System.currentTimeMillis()}." + when (params.type) {
                    Type.APK -> "apk"
                    Type.IMAGE -> "png"
                    Type.AUDIO -> "mp3"
                }
            }
            val file = File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                fileName
            )
            // use closes both streams even if the copy throws, and FileOutputStream overwrites any
            // existing file of the same name.
            it.byteStream().use { input -> FileOutputStream(file).use { output -> input.copyTo(output) } }
            file.absolutePath
        }
    }

    override fun getDiagnosticID(): String = "DownloadFileUseCase"
}
