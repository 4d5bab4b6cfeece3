/*
 * Shows a poster built from one lesson's study report and lets the user share it to WeChat or save
 * it to storage. On create it reads course, lesson and user ids from the intent, fetches the study
 * report, lays the report's avatar, nickname, book picture, QR code and three counters out as
 * positioned blocks, and asks the assemble use case to render them onto the report's background.
 * The returned URL is stored in posterImageUrl and shown in the poster view. The share path
 * (loadBitmap) and the save path (downloadImage) both read that URL and only toast while it is
 * still null or empty. Messages go through a toast helper that hops to the main thread, because
 * saving runs on a plain background thread.
 */
package com.pridenia.english.page.share

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.CommonService.AssembleBlock
import com.pridenia.english.data.remote.CommonService.AssembleConfig
import com.pridenia.english.data.remote.CommonService.AssemblePosition
import com.pridenia.english.data.remote.CommonService.AssemblePoster
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.ext.md5
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseActivity
import com.pridenia.english.page.report.ShareDialog
import com.pridenia.english.usecase.AssemblePosterUseCase
import com.pridenia.english.usecase.course.GetStudyReportUseCase
import com.pridenia.english.wxapi.WXApiUtil
import hx.infrastructure.glide.roundedCorners
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.io.File

class SharePosterActivity : BaseActivity() {

    /**
     * Injected lazily through Koin, so each is resolved on first use rather than at construction.
     */
    private val userPrefs: UserPrefs by inject()
    private val assemblePosterUseCase: AssemblePosterUseCase by inject()
    private val getStudyReportUseCase: GetStudyReportUseCase by inject()
    internal val wxApiUtil: WXApiUtil by inject()

    /**
     * Ids stay 0 when the matching extra is absent from the intent.
     */
    private var courseId = 0L
    private var lessonId = 0L
    private var userId = 0L
    /**
     * Set only in the assemble success callback, so it is null until the rendered poster exists.
     */
    private var posterImageUrl: String? = null

    /**
     * Window flags are applied before setContentView, and the ids are read before init because
     * init sends them in the report request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        // On API 23 and up the light-status-bar flag is added so bar icons draw dark over the
        // transparent bar; older versions only get the fullscreen layout flags.
        val uiVisibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏亮色且黑色字体
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        window.apply {
            this.statusBarColor = statusBarColor
            decorView.systemUiVisibility = uiVisibility
        }
        courseId = intent.getLongExtra(COURSE_ID, 0L)
        lessonId = intent.getLongExtra(LESSON_ID, 0L)
        userId = intent.getLongExtra(USER_ID, 0L)
        // A 0 user id, whether absent or passed explicitly to start, falls back to the id stored
        // in user prefs.
        if (userId == 0L) {
            userId = userPrefs.userId
        }
        setContentView(R.layout.activity_share_poster)
        init()
    }

    /**
     * The layout is drawn behind the status bar, so the top inset t is added to a 20 dp margin;
     * for example t = 72 px at density 3 gives a top margin of 72 + 60 = 132 px. Both views must
     * be direct children of a ConstraintLayout for the cast to hold.
     */
    override fun onApplySystemWindowInsets(l: Int, t: Int, r: Int, b: Int) {
        super.onApplySystemWindowInsets(l, t, r, b)
        findViewById<View>(R.id.back).apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = t + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            }
        }
        findViewById<View>(R.id.share).apply {
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                topMargin = t + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, resources.displayMetrics).toInt()
            }
        }
    }

    /**
     * The share button works as soon as it is wired, even before the report or poster has arrived;
     * in that case the chosen action only shows the missing-poster toast.
     */
    private fun init() {
        findViewById<View>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.share).setOnClickListener {
            logService.event("en_poster_share_event")
            // Friend and Friends follow the same path and differ only in the flag passed to
            // shareImage; any other dialog type is ignored.
            val dialog = ShareDialog.create(this, true).callback {
                when (it) {
                    ShareDialog.Type.Friend -> {
                        logService.event("en_poster_wechat_event")
                        loadBitmap {
                            wxApiUtil.shareImage(it, false)
                        }
                    }
                    ShareDialog.Type.Friends -> {
                        logService.event("en_poster_wxtimeline_event")
                        loadBitmap {
                            wxApiUtil.shareImage(it, true)
                        }
                    }
                    ShareDialog.Type.Download -> {
                        logService.event("en_poster_save_event")
                        downloadImage()
                    }
                    else -> Unit
                }
            }
            // Puts the dialog at the bottom of the screen before showing it.
            dialog.window!!.apply {
                setGravity(Gravity.BOTTOM)
                attributes = attributes
            }
            dialog.show()
        }
        // On failure the server message from an ApiException is shown, otherwise a fixed fallback
        // text.
        getStudyReportUseCase.execute(this, GetStudyReportUseCase.Param(
                courseId = courseId,
                lessonId = lessonId,
                uid = userId
        ), onSuccess = { studyReport ->
            generatePoster(studyReport)
        }, onError = {
            ((it as? ApiException)?.errorMsg ?: "获取学习报告失败").toast()
        })
    }

    /**
     * Every block uses fixed coordinates. The three counters are centred on columns at x 140, 370
     * and 600, with numbers at y 1044 in size 56 and units at y 1040 in size 20.
     */
    private fun generatePoster(studyReport: CourseService.StudyReport) {
        // Centres a number plus its unit on centerX, at about 33 px per digit plus 10 px padding.
        // Example: count 25 at centerX 140 gives width 76, number at x 102 and unit at x 168,
        // overlapping the padding by 10.
        fun getLenAndX(count: Int, centerX: Int): Triple<String, Int, Int> {
            val countStr = count.toString()
            val textWidth = 33 * countStr.length + 10
            val textStartX = centerX - textWidth / 2
            val unitStartX = textStartX + textWidth - 10
            return Triple(countStr, textStartX, unitStartX)
        }

        // Null report fields become empty strings. Only the first lesson picture is used, and it
        // is empty when the list is null or empty.
        val userAvatarUrl = studyReport.avatar.orEmpty()
        val nickname = studyReport.username.orEmpty()
        val bookUrl = studyReport.lessonPicture?.getOrNull(0).orEmpty()
        val qrCodeUrl = studyReport.qrCodeUrl.orEmpty()
        // Running each counter through getLenAndX keeps its number and unit together as one
        // centred group within its column.
        val wordCountInfo = getLenAndX(studyReport.wordNum, 140)
        val interactionInfo = getLenAndX(studyReport.interaction, 370)
        val crystalInfo = getLenAndX(studyReport.crystalNum, 600)
        val blocks = listOf(
                AssembleBlock(
                        param = userAvatarUrl,
                        blockType = 7,
                        position = AssemblePosition(
                                x = 266,
                                y = 614,
                                width = 76,
                                height = 76
                        )
                ),
                AssembleBlock(
                        param = nickname,
                        blockType = 0,
                        position = AssemblePosition(364, 660),
                        fontSize = 24,
                        fontColor = "51-51-51-255"
                ),
                AssembleBlock(
                        param = bookUrl,
                        blockType = 9,
                        position = AssemblePosition(
                                x = 192,
                                y = 138,
                                width = 518,
                                height = 394
                        )
                ),
                AssembleBlock(
                        param = qrCodeUrl,
                        blockType = 2,
                        position = AssemblePosition(
                                x = 568,
                                y = 1156,
                                width = 142,
                                height = 142
                        )
                ),
                AssembleBlock(
                        param = wordCountInfo.first,
                        blockType = 0,
                        position = AssemblePosition(wordCountInfo.second, 1044),
                        fontSize = 56,
                        fontColor = "250-100-0-255"
                ),
                AssembleBlock(
                        param = "个",
                        blockType = 0,
                        position = AssemblePosition(wordCountInfo.third, 1040),
                        fontSize = 20,
                        fontColor = "250-100-0-255"
                ),
                AssembleBlock(
                        param = interactionInfo.first,
                        blockType = 0,
                        position = AssemblePosition(interactionInfo.second, 1044),
                        fontSize = 56,
                        fontColor = "250-100-0-255"
                ),
                AssembleBlock(
                        param = "次",
                        blockType = 0,
                        position = AssemblePosition(interactionInfo.third, 1040),
                        fontSize = 20,
                        fontColor = "250-100-0-255"
                ),
                AssembleBlock(
                        param = crystalInfo.first,
                        blockType = 0,
                        position = AssemblePosition(crystalInfo.second, 1044),
                        fontSize = 56,
                        fontColor = "250-100-0-255"
                ),
                AssembleBlock(
                        param = "个",
                        blockType = 0,
                        position = AssemblePosition(crystalInfo.third, 1040),
                        fontSize = 20,
                        fontColor = "250-100-0-255"
                )
        )
        // Uses the report's background, or an empty string when it is null, together with the
        // block list.
        val assemblePoster = AssemblePoster(
                studyReport.background.orEmpty(),
                AssembleConfig(
                        "海报",
                        blocks
                )
        )
        // The URL is stored before the image is loaded, so sharing and saving work right away even
        // if the preview is still loading. The preview uses 10 dp rounded corners.
        assemblePosterUseCase.execute(
                this,
                assemblePoster,
                onSuccess = { url ->
                    Timber.e("assemblePosterUseCase onSuccess:" + url)
                    posterImageUrl = url
                    Glide.with(this)
                            .load(url)
                            .roundedCorners(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics))
                            .into(findViewById<AppCompatImageView>(R.id.poster))
                },
                onError = { e ->
                    Timber.e(e, "assemblePosterUseCase onError")
                    ((e as? ApiException)?.errorMsg ?: "获取海报失败").toast()
                }
        )
    }

    /**
     * Decodes the stored poster URL into a Bitmap through a CustomTarget, which with no size
     * arguments requests the original size. The block runs once, when the bitmap is ready. On
     * failure no method here is overridden, so the block is never called and no message is shown.
     */
    internal fun loadBitmap(block: (Bitmap) -> Unit) {
        val url = posterImageUrl ?: ""
        if (url.isEmpty()) {
            "海报图片不存在".toast()
            return
        }
        Glide.with(this).asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        block(resource)
                    }

                    // Nothing holds on to the bitmap after the block runs, so there is nothing to
                    // release when the load is cleared.
                    override fun onLoadCleared(placeholder: Drawable?) = Unit
                })
    }

    /**
     * Checks run in this order: URL present, storage permission granted, destination not a folder,
     * file not already saved. Only after all of these does a background download start.
     */
    internal fun downloadImage() {
        // 图片不存在
        val url = posterImageUrl ?: ""
        if (url.isEmpty()) {
            "海报图片不存在".toast()
            return
        }

        // 这个方法主要是判断用户是否允许过授权了
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When the permission is missing, this call only asks for it and returns without
            // saving.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 弹出授权框
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), PERMISSION_REQUEST_CODE)
                return
            }
        }
        // Saves into an hx subfolder of the app-specific pictures directory.
        val destPath = "${getExternalFilesDir(Environment.DIRECTORY_PICTURES)}/hx"
        // The file name comes from the MD5 of the URL, so saving the same poster again maps to the
        // same file and is reported as success without downloading.
        val destFile = File(destPath, "english_poster_${url.md5()}.jpg")
        // 目标路径是文件夹时先删除
        if (destFile.exists() && destFile.isDirectory) {
            if (!destFile.delete()) {
                Timber.e("删除文件夹${destFile}失败")
                "下载失败".toast()
                return
            }
        }
        // 文件已存在则直接提示成功
        if (destFile.exists() && destFile.isFile) {
            "下载成功".toast()
            return
        }
        // 创建一个子线程进行文件的下载, 大图片用glides下载并保存
        Thread {
            try {
                // submit().get() blocks until Glide has fetched the file, which is why this runs
                // on a new thread. Glide rejects get() on the main thread.
                val target = Glide.with(this)
                        .downloadOnly()
                        .load(url)
                        .submit()
                val imageSourceFile = target.get()
                // copyTo creates the missing hx parent folder. With the default overwrite of
                // false, it throws if the file appeared in the meantime, and that case reaches the
                // catch below.
                imageSourceFile.copyTo(destFile)
                // 检查是否拷贝成功
                if (destFile.exists() && destFile.isFile) {
                    "下载成功".toast()
                } else {
                    "下载失败".toast()
                }
            } catch (e: Exception) {
                // Any failure in the fetch or the copy, including an interrupted get(), ends here
                // with a failure toast.
                Timber.e(e, "downloadImage failed")
                "下载失败".toast()
            }
        }.start()
    }

    // 在主线程弹出短提示
    private fun String.toast() {
        val msg = this
        // On the main thread the toast is shown directly. Otherwise it is posted to a main-looper
        // Handler, since the save thread has no Looper for a Toast.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this@SharePosterActivity, msg, Toast.LENGTH_SHORT).show()
        } else {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(this@SharePosterActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {

        private const val COURSE_ID = "courseId"

        private const val USER_ID = "userId"

        private const val LESSON_ID = "lessonId"

        /**
         * Public request code passed with the storage permission request.
         */
        const val PERMISSION_REQUEST_CODE = 111

        /**
         * Always puts all three ids. Passing userId 0 makes the activity use the logged-in user's
         * id.
         */
        fun start(context: Context, courseId: Long, lessonId: Long, userId: Long) {
            val intent = Intent(context, SharePosterActivity::class.java)
            intent.putExtra(COURSE_ID, courseId)
            intent.putExtra(LESSON_ID, lessonId)
            intent.putExtra(USER_ID, userId)
            context.startActivity(intent)
        }
    }
}
