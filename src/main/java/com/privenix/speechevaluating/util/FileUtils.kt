package com.privenix.speechevaluating.util

import android.content.Context
import java.io.File
import java.util.zip.ZipInputStream

/**
 * 资源文件工具类
 */
object FileUtils {

    fun getFilesDir(context: Context): File? = context.filesDir

    /**
     * Copies the asset into the files dir unless an identical copy (same md5) is there already, and
     * returns the copy's path; with unzip, the asset is a zip unpacked into a folder of its name
     * (without extension), whose path is returned. Null when the asset cannot be read.
     */
    fun extractResourceOnce(context: Context, assetName: String, unzip: Boolean): String? {
        val dir = getFilesDir(context) ?: return null
        val target = File(dir, assetName)
        val unzipDir = File(dir, target.nameWithoutExtension)
        return try {
            val assetSum = EncryptionUtils.md5sum(context.assets.open(assetName))
            if (!target.exists() || EncryptionUtils.md5sum(target.inputStream()) != assetSum) {
                target.parentFile?.mkdirs()
                context.assets.open(assetName).use { input -> target.outputStream().use { input.copyTo(it) } }
                if (unzip) unzip(target, unzipDir)
            }
            if (unzip) unzipDir.path else target.path
        } catch (e: Exception) {
            LogUtils.error("extract $assetName failed: $e")
            null
        }
    }

    private fun unzip(zip: File, dir: File) = ZipInputStream(zip.inputStream()).use { zin ->
        generateSequence { zin.nextEntry }.forEach { entry ->
            val file = File(dir, entry.name)
            if (entry.isDirectory) file.mkdirs()
            else {
                file.parentFile?.mkdirs()
                file.outputStream().use { zin.copyTo(it) }
            }
        }
    }
}
