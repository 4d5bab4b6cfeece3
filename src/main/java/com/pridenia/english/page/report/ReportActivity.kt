/*
 * Shows a study report for one course lesson as a web page inside a full-screen activity, and lets
 * the user share that report. onCreate reads the course, lesson and user ids from the intent. It
 * picks a base address from the current environment and builds the page url plus a share variant,
 * then calls init. init wires the back and share buttons, starts an asynchronous report fetch that
 * only fills the day count used in share titles, and loads the page. The lifecycle overrides
 * forward pause, resume and destroy to the web view.
 */
package com.pridenia.english.page.report

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.main.R
import com.pridenia.english.page.agreement.ProgressWebView
import com.pridenia.english.page.base.BaseActivity
import com.pridenia.english.page.share.SharePosterActivity
import com.pridenia.english.usecase.course.GetStudyReportUseCase
import com.pridenia.english.wxapi.WXApiUtil
import hx.infrastructure.env.Env
import org.koin.android.ext.android.inject
import timber.log.Timber

class ReportActivity : BaseActivity() {


    /**
     * Zero means no user id was passed in the intent.
     */
    private var userId = 0L

    /**
     * Stays 0 until the report fetch succeeds, so a share made before then says 0 days.
     */
    private var days = 0


    /**
     * Assigned in onCreate, so reading it before onCreate throws.
     */
    private lateinit var url: String
    private lateinit var shareUrl: String

    companion object {
        //预发url
        private const val BETA = "https://consolebeta.study-report.example/statich5/yy"
        //正式环境url
        private const val ONLINE = "https://yy.study-report.example/h5"

        private const val TEST = "https://consoletest.study-report.example/statich5/yy"

        private const val COURSE_ID = "courseId"
        private const val LESSON_ID = "lessonId"
        private const val USER_ID = "userId"

        /**
         * The user id extra is only put when nonzero, so onCreate's default of 0 stands for "not
         * given".
         */
        fun start(context: Context, courseId: Long, lessonId: Long, uid: Long = 0) {
            val intent = Intent(context, ReportActivity::class.java)
            intent.putExtra(COURSE_ID, courseId)
            intent.putExtra(LESSON_ID, lessonId)
            if (uid != 0L) {
                intent.putExtra(USER_ID, uid)
            }
            context.startActivity(intent)
        }
    }


    private var courseId = 0L

    private var lessonId = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //透明状态栏
        val statusBar = ContextCompat.getColor(this, android.R.color.transparent)

        //内容延伸到状态栏下；M及以上状态栏亮色且黑色字体
        val decor = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        window.apply {
            this.statusBarColor = statusBar
            decorView.systemUiVisibility = decor
        }

        setContentView(R.layout.activity_report)
        courseId = intent.getLongExtra(COURSE_ID, 0)
        lessonId = intent.getLongExtra(LESSON_ID, 0)
        userId = intent.getLongExtra(USER_ID, 0)
        // Test and Beta get their own hosts; any other environment falls to ONLINE.
        val baseUrl = when (Env.env) {
            Env.Test -> TEST
            Env.Beta -> BETA
            else -> ONLINE
        }
        // Only the uid parameter falls back to the stored user id. For example, with no uid extra,
        // userId stays 0 and the query carries userPrefs.userId. The report fetch and the poster
        // still receive the raw 0.
        url = "$baseUrl/english-study-report.html" +
                "?courseId=$courseId" +
                "&lessonId=$lessonId" +
                "&uid=${if (userId == 0L) userPrefs.userId else userId}"
        // The share link is the page url with one more query parameter, so it carries the same
        // ids.
        shareUrl = "$url&command=1"
        // Must run after setContentView and after url is set, because init reads both the views
        // and url.
        init()
    }


    private val userPrefs: UserPrefs by inject()
    private val getStudyReportUseCase: GetStudyReportUseCase by inject()
    private val wxApiUtil: WXApiUtil by inject()


    /**
     * Pushes both buttons below the status bar, since the content is laid out under it. The top
     * margin is 20dp plus the top inset; for example, at density 3 with t = 72 px it is 60 + 72 =
     * 132 px.
     */
    override fun onApplySystemWindowInsets(l: Int, t: Int, r: Int, b: Int) {
        super.onApplySystemWindowInsets(l, t, r, b)
        findViewById<View>(R.id.back).apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, this@ReportActivity.resources.displayMetrics
            ).toInt() + t
            layoutParams = params
        }

        findViewById<View>(R.id.share).apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.topMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 20f, this@ReportActivity.resources.displayMetrics
            ).toInt() + t
            layoutParams = params
        }

    }


    /**
     * Each getter calls findViewById on every access, so none is usable before setContentView.
     */
    private val webView: ProgressWebView get() = findViewById(R.id.web_view)
    private val back: View get() = findViewById(R.id.back)
    private val share: View get() = findViewById(R.id.share)

    override fun onResume() {
        super.onResume()
        // Timers are resumed before the view itself; onPause undoes the two steps in reverse
        // order.
        webView.resumeTimers()
        webView.onResume()
    }

    override fun onPause() {
        webView.onPause()
        webView.pauseTimers()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the web view's resources once the activity is gone.
        webView.destroy()
    }

    fun init() {
        back.setOnClickListener { onBackPressed() }
        share.setOnClickListener {
            // Logs the share tap before the dialog opens; each choice logs its own event as well.
            logService.event("en_study_report_share_event")
            val dialog = ShareDialog.create(this@ReportActivity)
                .callback { type ->
                    when (type) {
                        ShareDialog.Type.Friend -> {
                            logService.event("en_study_report_wechat_event")
                            wxApiUtil.shareWeb(
                                this@ReportActivity,
                                shareUrl,
                                false,
                                "${userPrefs.childName}已在乐乐英语学习了${days}天",
                                "我家宝贝在乐乐英语学习，课程有趣有效，适合2-8岁小宝宝哦",
                                R.mipmap.ic_app
                            )
                        }
                        ShareDialog.Type.Friends -> {
                            logService.event("en_study_report_wxtimeline_event")
                            wxApiUtil.shareWeb(
                                this@ReportActivity,
                                shareUrl,
                                true,
                                "${userPrefs.childName}已在乐乐英语学习了${days}天",
                                "${userPrefs.childName}已在乐乐英语学习了${days}天",
                                R.mipmap.ic_app
                            )
                        }
                        ShareDialog.Type.Poster -> {
                            logService.event("en_study_report_createposter_event")
                            // Passes userId as received, which may be 0.
                            SharePosterActivity.start(this@ReportActivity, courseId, lessonId, userId)
                        }
                        ShareDialog.Type.CopyLink ->{
                            logService.event("en_study_report_copylink_event")
                            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            val mClipData = ClipData.newPlainText("乐乐英语学习报告", shareUrl)
                            cm.setPrimaryClip(mClipData)
                            // 提示需在主线程弹出
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Toast.makeText(this@ReportActivity, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show()
                            } else {
                                Handler(Looper.getMainLooper()).post {
                                    Toast.makeText(this@ReportActivity, "链接已复制到剪贴板", Toast.LENGTH_SHORT).show()
                                }
                            }
                        }
                        else -> Unit
                    }
                }
            // The !! throws if the dialog has no window.
            val dialogWindow = dialog.window!!
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.attributes = dialogWindow.attributes
            dialog.show()
        }

        // Runs alongside the page load, which does not wait for it. On success only the insisted
        // days are kept. On failure it logs the ApiException message, or a fixed text for any
        // other error.
        getStudyReportUseCase.execute(
            this,
            GetStudyReportUseCase.Param(courseId, lessonId, userId),
            {
                days = it.insistDays
            },
            {
                Timber.e(
                    it,
                    (it as? ApiException)?.errorMsg ?: "获取学习报告信息失败"
                )
            }
        )

        // Loads the page built in onCreate, not the share variant.
        webView.loadUrl(url)
    }
}
