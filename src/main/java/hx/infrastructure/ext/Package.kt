/*
 * Starts the system package installer for an APK file. It uses a content URI from fileToUri on
 * Android N and later, and a plain file URI before that.
 */
package hx.infrastructure.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import hx.infrastructure.file.fileToUri
import java.io.File

/**
 * 安装程序包
 */
fun Context.installPackage(file: File)
{
    val intent=Intent(Intent.ACTION_VIEW)
    // NEW_TASK lets this start from a Context that is not an Activity.
    intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK
    val uri=when
    {
        Build.VERSION.SDK_INT>=Build.VERSION_CODES.N->
        {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            fileToUri(file)
        }
        else->Uri.fromFile(file)
    }
    intent.setDataAndType(uri,"application/vnd.android.package-archive")
    startActivity(intent)
}

/**
 * 安装程序包
 */
fun Context.installPackage(filePath:String)
=installPackage(File(filePath))
