/*
 * Downloads whatever CommonService.get returns for the parameter and saves it as an .apk in the
 * app's external downloads directory. The Single emits the saved file's absolute path.
 */
package com.pridenia.english.usecase

import android.content.Context
import android.os.Environment
import com.pridenia.english.data.remote.CommonService
import io.reactivex.Single
import java.io.File

class DownloadApkUseCase(private val context: Context,
                         private val commonService: CommonService) : BaseUseCase2<String, String>() {
    override fun doExecute(params: String): Single<String> {
        return commonService.get(params)
            .map {
                // The file name is the current time in milliseconds plus .apk, so a later download
                // gets its own file.
                val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                    "${System.currentTimeMillis()}.apk")
                // Both streams are closed by use even when the copy throws, and that exception
                // fails the Single.
                file.outputStream().use { outputStream ->
                    it.byteStream().use { input -> input.copyTo(outputStream) }
                }
                return@map file.absolutePath
            }
    }

    /**
     * ID reported in this use case's diagnostic messages.
     */
    override fun getDiagnosticID(): String = "GetUseCase"
}
