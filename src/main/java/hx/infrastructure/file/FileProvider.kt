/*
 * Builds a content Uri for a file through androidx FileProvider, using an authority derived from
 * the app's package name.
 */
package hx.infrastructure.file

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

fun Context.fileToUri(file: File): Uri = FileProvider.getUriForFile(this, "$packageName.file.provider.hxx", file)
