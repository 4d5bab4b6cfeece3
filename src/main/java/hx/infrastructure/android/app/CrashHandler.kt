/*
 * Catches uncaught exceptions process-wide. It logs each one, writes a crash report file, and then
 * passes the exception on to the default handler that was set before. Nothing takes effect until
 * install() is called, which stores the previous default so uncaughtException can chain to it.
 * Each crash gets its own timestamped file in a crash folder under the app's external Downloads
 * files directory.
 */
package hx.infrastructure.android.app

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment

import hx.infrastructure.facility.LogService

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date

import timber.log.Timber

class CrashHandler(
    private val app: Application,
    private val errorLogger: LogService
) : Thread.UncaughtExceptionHandler {
    companion object {
        private const val FILE_NAME = "crash"
        private const val FILE_NAME_SUFFIX = ".trace"
    }

    /**
     * Resolved when the handler is constructed; getExternalFilesDir can return null, and then the
     * !! throws during construction.
     */
    private val path =
        "${app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!.absolutePath}${File.separator}${FILE_NAME}"
    private var defaultCrashHandler: Thread.UncaughtExceptionHandler? = null

    fun install() {
        defaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Failures while logging or writing are caught and only printed, so the crash still
        // reaches the previous handler below.
        try {
            errorLogger.error(e)
            writeToSDcard(e)
        } catch (err: Exception) {
            err.printStackTrace()
        }

        e.printStackTrace()
        // If no default handler was set before install(), handling ends after the stack trace is
        // printed.
        defaultCrashHandler?.uncaughtException(t, e)
    }

    private fun writeToSDcard(ex: Throwable) {
        // No report is written unless external storage is mounted.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            Timber.e("sdCard unmounted ")
            return
        }

        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val time = System.currentTimeMillis()
        val formatter = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
        val timeText = formatter.format(Date(time))
        // The name is "crash" + timeText + ".trace", so the folder and the file both start with
        // "crash"; two crashes in the same second map to one name, and FileWriter overwrites the
        // earlier report.
        val file = File(path + File.separator + FILE_NAME + timeText + FILE_NAME_SUFFIX)

        val printWriter = PrintWriter(BufferedWriter(FileWriter(file)))
        Timber.e("错误日志文件路径%s", file.absolutePath)
        printWriter.println(timeText)

        with(app.packageManager) {
            val info = this.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
            printWriter.println("App Version:${info.versionName}_${info.versionCode}")
        }

        printWriter.println("OS version:${Build.VERSION.RELEASE}_${Build.VERSION.SDK_INT}")
        printWriter.println("Vendor:${Build.MANUFACTURER}")
        printWriter.println("Model:${Build.MODEL}")
        printWriter.println("CPU ABI:${Build.SUPPORTED_ABIS.joinToString()}")
        ex.printStackTrace(printWriter)

        // close() flushes the BufferedWriter; the text reaches the file only at this point.
        printWriter.close()
    }
}
