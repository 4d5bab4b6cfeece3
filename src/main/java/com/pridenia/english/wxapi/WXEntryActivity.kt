/*
 * An activity that receives WeChat SDK callbacks through BaseWXEntryActivity. A response to a
 * login auth request becomes a LoginByWeChat event on the default EventBus. On success the event
 * carries the auth code; otherwise it carries an empty code and a message. The activity finishes
 * after handling any response. Requests of the show-message type only produce a toast, and SDK
 * errors are posted as failed logins.
 */
package com.pridenia.english.wxapi

import android.os.Bundle
import android.view.View

import com.pridenia.english.app.LoginByWeChat
import com.pridenia.english.main.R
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

import hx.infrastructure.android.app.ToastMaker
import hx.infrastructure.wechat.BaseWXEntryActivity

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

import timber.log.Timber

class WXEntryActivity : BaseWXEntryActivity() {

    override fun getWeChatAppId(): String = "YOUR_WECHAT_APP_ID"

    private val toastMaker: ToastMaker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Immersive sticky flags hide the status and navigation bars and lay content out behind
        // them.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    @Suppress("MemberVisibilityCanBePrivate")
    override fun onWxReq(baseReq: BaseReq) {
        // Only show-message requests are handled; every other request type is ignored.
        when (baseReq.type) {
            ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX -> {
                toastMaker.toast(baseReq.toString(), false)
            }
        }
    }

    @Suppress("MemberVisibilityCanBePrivate")
    override fun onWxResp(resp: BaseResp) {
        Timber.i("onWxResp: type=%d, errCode=%d, errStr=%s, openId=%s", resp.type, resp.errCode, resp.errStr, resp.openId)
        // Shares and mini-program launches answer here too; only the auth answer is a login result.
        if (resp.type != ConstantsAPI.COMMAND_SENDAUTH) {
            finish()
            return
        }

        // Each failure code is mapped to a localized message, and any unlisted code falls back to
        // errcode_unknown.
        val stringResId: Int = when (resp.errCode) {
            BaseResp.ErrCode.ERR_AUTH_DENIED -> R.string.errcode_deny
            BaseResp.ErrCode.ERR_USER_CANCEL -> R.string.errcode_cancel
            BaseResp.ErrCode.ERR_UNSUPPORT -> R.string.errcode_unsupported
            BaseResp.ErrCode.ERR_OK -> {
                // The type check above limits this branch to auth responses, so the cast to
                // SendAuth.Resp matches.
                val code = (resp as SendAuth.Resp).code
                Timber.e("onResp: auth code received")
                EventBus.getDefault().post(LoginByWeChat(true, code))
                finish()
                // The early return skips the failure event posted below.
                return
            }
            else -> R.string.errcode_unknown
        }
        EventBus.getDefault().post(LoginByWeChat(false, "", getString(stringResId)))
        finish()
    }

    override fun onWxError(errorMsg: String) {
        // The SDK's error text becomes the failure message, and the code is empty.
        EventBus.getDefault().post(LoginByWeChat(false, "", errorMsg))
        Timber.e(errorMsg)
    }
}
