/*
 * Base activity that lets subclasses get a local image file path. showSelectDialog shows a
 * SelectPicDialog whose callback routes to onTakingPhoto or selectPicFromLocal. selectPicFromLocal
 * asks for storage permissions on API 23+ when read access is missing; the answer comes back
 * through onRequestPermissionsResult, which retries the pick or shows a tip dialog. Otherwise it
 * launches the gallery pick intent, and onActivityResult turns the returned Uri into a path with
 * getPathByUri and hands it to onPictureSelected. REQUEST_CODE_PICTURE serves as both the activity
 * request code and the permission request code.
 */
package com.pridenia.english.page

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pridenia.english.R
import com.pridenia.english.page.base.BaseActivity

import java.io.File

import timber.log.Timber

/**
 * @Description 基础页-选择图片
 */
abstract class BaseSelectPictureActivity : BaseActivity() {
    /**
     * Created lazily and then reused, so the callback is attached once and later calls only
     * re-show the same dialog.
     */
    private var selectPicDialog: SelectPicDialog? = null

    companion object {
        /**从相册选择请求码*/
        const val REQUEST_CODE_PICTURE = 4097
    }

    fun showSelectDialog() {
        if (selectPicDialog == null) {
            selectPicDialog = SelectPicDialog(this)
            selectPicDialog?.callback = { isTakePhotoMode ->
                if (isTakePhotoMode) {
                    this@BaseSelectPictureActivity.onTakingPhoto()
                } else {
                    this@BaseSelectPictureActivity.selectPicFromLocal()
                }
            }
        }
        selectPicDialog?.show()
    }

    /**
     * No-op by default; the take-photo choice does nothing unless a subclass overrides this.
     */
    protected open fun onTakingPhoto() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes fall through silently.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICTURE && data != null) {
                try {
                    val selectedImage = data.data

                    // An empty path means failure; getPathByUri has already shown its own toast
                    // when it returns empty.
                    var path = ""
                    if (selectedImage != null) {
                        path = getPathByUri(selectedImage)
                    }
                    if (path.isEmpty()) {
                        // A Toast must be shown from a Looper thread, so off the main thread it is
                        // posted to the main looper instead.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show()
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show()
                            }
                        }
                        return
                    }

                    onPictureSelected(path)
                } catch (ex: Exception) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show()
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            Toast.makeText(this, "选择图片失败", Toast.LENGTH_SHORT).show()
                        }
                    }
                    Timber.e(ex, "BaseSelectPictureActivity")
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CODE_PICTURE) {
            // Only the first grant is checked, which is READ_EXTERNAL_STORAGE given the request
            // order; an empty array from an interrupted request counts as denied.
            val isPass =
                grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (isPass) {
                // On a grant the pick is retried directly, so the user does not have to tap again.
                selectPicFromLocal()
            } else {
                val alertDialog: AlertDialog = AlertDialog.Builder(this).apply {
                    setTitle("提示")
                    setMessage(R.string.photo_tip_permission)
                    setPositiveButton(
                        "确定"
                    ) { dialog, _ -> dialog.dismiss() }
                }.create()
                alertDialog.show()
            }
        }
    }

    fun selectPicFromLocal() {
        // Below API 23 permissions are granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= 23 &&
            ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Read and write are both requested under REQUEST_CODE_PICTURE, so the answer lands in
            // onRequestPermissionsResult above.
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST_CODE_PICTURE
            )
        } else {
            val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            pickIntent.type = "image/*"
            // Without this check, startActivityForResult would throw ActivityNotFoundException
            // when no gallery app handles the intent.
            if (pickIntent.resolveActivity(this.packageManager) != null) {
                this.startActivityForResult(pickIntent, REQUEST_CODE_PICTURE)
            } else {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, "跳转相册失败", Toast.LENGTH_SHORT).show()
                } else {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(this, "跳转相册失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }

        }
    }

    /**
     * 根据 uri 获取图片路径
     */
    private fun getPathByUri(selectedImage: Uri): String {
        // The DATA column holds the image's file-system path in the media store.
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        // When the resolver returns no cursor, the Uri's own path is treated as a file path
        // instead.
        val cursor = this.contentResolver.query(selectedImage, filePathColumn, null, null, null)
        if (cursor != null) {
            // use closes the cursor even if reading the column throws.
            val data = cursor.use {
                cursor.moveToFirst()
                cursor.getString(cursor.getColumnIndex(filePathColumn[0]))
            }
            // Both a real null and the literal text "null" are treated as a missing image.
            if (data == null || data == "null") {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show()
                } else {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show()
                    }
                }
                return ""
            } else {
                return data
            }
        } else {
            // A Uri without a path becomes File(""), which does not exist, so this yields an empty
            // result.
            val file = File(selectedImage.path ?: "")
            if (!file.exists()) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show()
                } else {
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show()
                    }
                }
                return ""
            }
            return file.absolutePath
        }
    }

    /**
     * Called only with a non-empty path; the default does nothing.
     */
    protected open fun onPictureSelected(pictureFilePath: String) {
    }
}
