/*
 * Runs the sign-in flow: it starts a WeChat or phone-number login, reacts to the results the view
 * models publish through LiveData, and closes once the user has courses or the flow is abandoned.
 * WeChat results arrive as EventBus events on the main thread. Each event becomes a login call or
 * a bind call, depending on a mode flag read from the launching intent. Successful user info
 * either prompts for WeChat binding, or sets up speech user info and loads the course list. An
 * empty course list swaps in the course picker, while a non-empty one reports success and
 * finishes.
 */
package com.pridenia.english.page.login

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.lanvatia.Speech
import com.pridenia.english.app.Config
import com.pridenia.english.app.LoginByWeChat
import com.pridenia.english.app.LogoutEvent
import com.pridenia.english.cocos.cocosLoginFailed
import com.pridenia.english.cocos.cocosLoginSuccess
import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.data.remote.internal.base.UnregisterException
import com.pridenia.english.domain.User
import com.pridenia.english.page.base.BaseActivity
import com.pridenia.english.page.course.CourseFragment
import com.pridenia.english.page.course.CourseViewModel
import com.pridenia.english.page.phonenum.PhoneNumFragment
import com.pridenia.english.widget.BaseDialog
import com.pridenia.english.widget.CommonLoadingDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import timber.log.Timber

class LoginActivity : BaseActivity() {

  /**
   * Assigned in onCreate before observe() runs, since observe() attaches most observers to it.
   */
  private lateinit var vm: LoginViewModel
  private lateinit var courseVm: CourseViewModel
  internal val prefs by inject<UserPrefs>()
  internal var bindWeChatDialog: BaseDialog? = null
  /**
   * True means WeChat is the login route and WeChat events mean login; false means phone login and
   * WeChat events mean binding. Several error paths close the activity only when this is true.
   */
  private var loginByWeChat = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        or View.SYSTEM_UI_FLAG_FULLSCREEN
        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

    // A missing extra counts as WeChat mode, although start() puts false unless told otherwise.
    loginByWeChat = intent.getBooleanExtra(LOGIN_BY_WE_CHAT, true)

    // Subscribed before login() starts, so a WeChat result event has a registered receiver.
    EventBus.getDefault().register(this)

    vm = ViewModelProvider(this).get(LoginViewModel::class.java)
    courseVm = ViewModelProvider(this).get(CourseViewModel::class.java)

    // Observers are attached before initData() so that results triggered by login() reach them.
    observe()

    initData()
  }

  override fun onDestroy() {
    EventBus.getDefault().unregister(this)
    super.onDestroy()
  }

  /**
   * While the course picker is attached, back asks for confirmation first; otherwise back behaves
   * as usual.
   */
  override fun onBackPressed() {
    (supportFragmentManager.findFragmentByTag(TAG_COURSE) as? CourseFragment)?.takeIf { it.isAdded }
        ?.let {
          BaseDialog(this)
              .title("您暂未选择课程级别\n确定退出吗？")
              .positiveText("确定")
              .positiveListener { dialog, _ ->
                dialog.dismiss()
                // Calls the superclass handler directly, so the confirmation check is not
                // repeated.
                super.onBackPressed()
              }
              .negativeText("取消")
              .show()
        } ?: super.onBackPressed()
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun loginByWeChat(event: LoginByWeChat) {
    Timber.i("loginByWeChat: $event")
    // In login mode a failed WeChat result closes the activity. In bind mode it only shows the
    // message, so the bind prompt stays up for another try.
    if (loginByWeChat) {
      if (event.success) {
        vm.loginByWeChat(event.wechatCode)
      } else {
        toast(event.message, true)
        finish()
      }

    } else {
      if (event.success) {
        vm.bindWeChat(event.wechatCode)
      } else {
        toast(event.message, true)
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun logout(event: LogoutEvent) {
    Timber.i("logout: $event")
    finish()
  }

  private fun observe() {
    vm.loginError.observe(this, Observer {
      it?.let { throwable: Throwable ->
        var errorMsg = (throwable as? ApiException)?.errorMsg

        // Covers both non-API errors and API errors without a message.
        if (errorMsg == null) {
          errorMsg = "登录失败"
        }

        CommonLoadingDialog.dismiss()

        toast(errorMsg)

        if (loginByWeChat) {
          finish()
        }
      }
    })

    vm.userInfo.observe(this, Observer {
      it?.let { userInfoData ->
        Timber.i("获取用户信息成功: $userInfoData")
        CommonLoadingDialog.dismiss()

        // An unbound account gets a non-cancelable prompt. Declining reports failure and closes;
        // accepting starts WeChat again, and the resulting event is treated according to
        // loginByWeChat.
        if (!prefs.isWeChatBound) {
          bindWeChatDialog = BaseDialog(this)
              .cancelable(false)
              .title("当前账户未绑定微信\n是否绑定微信？")
              .negativeText("不绑定")
              .negativeListener { dialog, _ ->
                dialog.dismiss()
                cocosLoginFailed()
                finish()
              }
              .positiveText("去绑定")
              .positiveListener { _, _ ->
                loginByWeChat()
              }
              .apply {
                // Kept in bindWeChatDialog so a successful bind can dismiss it.
                show()
              }
          // Stops here, so speech setup and course loading wait until a bind succeeds and user
          // info is fetched again.
          return@Observer
        }

        Speech.getInstance().initUserInfo("${userInfoData.userInfo.userId}", prefs.key)

        // The outcome lands in the myCourseList or myCourseListError observer below.
        courseVm.getCourseList(false)
      }
    })

    vm.userInfoError.observe(this, Observer {
      it?.let { throwable: Throwable ->
        CommonLoadingDialog.dismiss()
        when {
          // For error code 40003 the stored user is forced back to guest and the whole login is
          // restarted.
          throwable is ApiException && throwable.errorCode == 40003 -> {
            val localDataSource by inject<LocalDataSource>()
            localDataSource.forceSetUser(User.GUEST)
            login()
          }
          throwable is UnregisterException -> {
            // Only the negative button dismisses and closes here; the positive listener copies the
            // number and leaves the dialog open.
            BaseDialog(this)
                .title("用户已注销\n请联系客服：400-000-0000")
                .positiveText("复制客服电话")
                .positiveListener { _, _ ->
                  (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                      ClipData.newPlainText("示例客服电话", "400-000-0000")
                  )

                  toast("已复制到剪贴板")
                }
                .negativeText("确定")
                .negativeListener { dialog, _ ->
                  dialog.dismiss()
                  cocosLoginFailed()
                  finish()
                }
                .show()
          }
          else -> {
            Timber.e(throwable, "获取用户信息失败")
            toast("获取用户信息失败")

            if (loginByWeChat) {
              finish()
            }
          }
        }
      }
    })

    vm.bindWeChat.observe(this, Observer {
      it?.let { success ->
        CommonLoadingDialog.dismiss()
        if (success) {
          Timber.e("微信绑定成功")
          toast("微信绑定成功")
          bindWeChatDialog?.dismiss()

          // Refetching user info re-enters the userInfo observer, which checks the binding flag
          // again.
          vm.getUserInfo()
        } else {
          Timber.e("微信绑定失败")
          toast("微信绑定失败")
        }
      }
    })

    vm.bindWeChatError.observe(this, Observer {
      it?.let { throwable: Throwable ->
        CommonLoadingDialog.dismiss()
        // ApiExceptions with a null or empty message fall back to the generic text, as do all
        // other error types.
        val errorMsg = when (throwable) {
          is ApiException -> throwable.errorMsg ?: ""
          else -> "微信绑定失败"
        }.takeIf { it.isNotEmpty() } ?: "微信绑定失败"
        Timber.e(throwable)
        toast(errorMsg)
      }
    })

    vm.bindPhoneNumKey.observe(this, Observer {
      it?.let { key ->
        CommonLoadingDialog.dismiss()
        // Switches to the phone-number screen in binding mode, carrying the key from the view
        // model.
        bindPhoneNum(key)
      }
    })

    courseVm.myCourseList.observe(this, Observer {
      // A null or empty list opens the course picker, as does a load error below.
      if (it == null || it.isEmpty()) {
        selectCourse()
      } else {
        vm.userInfo.value?.userInfo?.let { userInfo ->
          userInfo.cocosLoginSuccess(prefs.key, expire = vm.loginData?.expireTime ?: 0)
        }

        finish()
      }
    })

    courseVm.myCourseListError.observe(this, Observer {
      it?.let {
        Timber.e(it, "get my courses")
        selectCourse()
      }
    })
  }

  private fun initData() {
    login()
  }

  internal fun login() {
    // Test config: log in with the cached key
    if (Config.Test.useCachedKey && prefs.key.isNotEmpty()) {
      val localDataSource by inject<LocalDataSource>()

      localDataSource.forceSetUser(localDataSource.getUser().copy(key = prefs.key,
          isWeChatBound = true))

      prefs.isWeChatBound = true

      vm.forceLoggedIn()

      return
    }

    if (loginByWeChat) {
      loginByWeChat()
    } else {
      // The phone screen replaces the whole content area, in non-binding mode.
      supportFragmentManager.beginTransaction()
          .replace(android.R.id.content, PhoneNumFragment.create(false))
          .commit()
    }
  }

  private fun selectCourse() {
    supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, CourseFragment.create(false), TAG_COURSE)
        .commit()
  }

  private fun bindPhoneNum(bindKey: String) {
    supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, PhoneNumFragment.create(true, bindKey))
        .commit()
  }

  internal fun loginByWeChat() {
    // The loading dialog is dismissed by whichever observer receives the result. If the view model
    // reports that WeChat login could not start, the activity closes.
    CommonLoadingDialog.show(this)
    if (
        !vm.startWxLogin()
    ) {
      finish()
    }
  }

  // Shows the toast on the main thread, posting to it when called from elsewhere
  private fun toast(msg: String?, isLong: Boolean = false) {
    val duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    if (Looper.myLooper() == Looper.getMainLooper()) {
      Toast.makeText(this, msg, duration).show()
    } else {
      Handler(Looper.getMainLooper()).post {
        Toast.makeText(this, msg, duration).show()
      }
    }
  }

  companion object {

    private const val TAG_COURSE = "tag_course"

    private const val LOGIN_BY_WE_CHAT = "loginByWeChat"

    /**
     * With the default false, callers get phone login unless they ask for WeChat explicitly.
     */
    fun start(context: Context, loginByWeChat: Boolean = false) {
      val intent = Intent(context, LoginActivity::class.java)
      intent.putExtra(LOGIN_BY_WE_CHAT, loginByWeChat)
      context.startActivity(intent)
    }
  }
}
