/*
 * Takes each intent this activity is started or relaunched with and passes it to an IWXAPI that
 * onCreate builds from the subclass's app ID. The SDK calls back onReq and onResp, which forward
 * to the abstract onWxReq and onWxResp. If the SDK reports the intent as not handled, or handling
 * throws, onWxError receives a message instead.
 */
package hx.infrastructure.wechat

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat's callback entry (`<package>.wxapi.WXEntryActivity`): hands the intent WeChat starts it
 * with to the open SDK, which calls back [onWxReq] / [onWxResp].
 */
abstract class BaseWXEntryActivity : Activity(), IWXAPIEventHandler {

    protected lateinit var wxApi: IWXAPI

    abstract fun getWeChatAppId(): String

    abstract fun onWxReq(baseReq: BaseReq)

    abstract fun onWxResp(resp: BaseResp)

    abstract fun onWxError(errorMsg: String)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before handleWxIntent, since reading the lateinit wxApi while unset throws.
        wxApi = WXAPIFactory.createWXAPI(this, getWeChatAppId(), false)
        handleWxIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one rather than the
        // launching one.
        setIntent(intent)
        handleWxIntent(intent)
    }

    private fun handleWxIntent(intent: Intent?) {
        try {
            if (!wxApi.handleIntent(intent, this)) {
                onWxError("WeChat intent not handled")
            }
        } catch (e: Exception) {
            onWxError(e.message ?: e.toString())
        }
    }

    override fun onReq(baseReq: BaseReq) = onWxReq(baseReq)

    override fun onResp(baseResp: BaseResp) = onWxResp(baseResp)
}
