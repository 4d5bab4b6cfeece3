package com.pridenia.english.wxapi

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.annotation.DrawableRes
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import hx.infrastructure.android.app.ToastMaker
import java.io.ByteArrayOutputStream

/**
 * Requests to the WeChat app; its answers come back through [WXEntryActivity].
 */
class WXApiUtil(context: Context, appId: String, private val toastMaker: ToastMaker) {

    private val api: IWXAPI = WXAPIFactory.createWXAPI(context, appId, true).apply { registerApp(appId) }

    private fun installed(): Boolean = api.isWXAppInstalled.also {
        if (!it) toastMaker.toast("您还未安装微信客户端")
    }

    /**
     * @return false when the request could not be sent (e.g. WeChat missing)
     */
    fun wechatLogin(): Boolean {
        if (!installed()) return false
        return api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wechat_login"
        })
    }

    /**
     * @param appId the mini program's original id
     */
    fun openMiniProgram(appId: String, path: String) {
        if (!installed()) return
        api.sendReq(WXLaunchMiniProgram.Req().apply {
            userName = appId
            this.path = path
            miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        })
    }

    fun shareImage(bitmap: Bitmap, timeline: Boolean) {
        if (!installed()) return
        val message = WXMediaMessage(WXImageObject(bitmap)).apply { thumbData = bitmap.thumb() }
        send("img", message, timeline)
    }

    fun shareWeb(context: Context, url: String, timeline: Boolean, title: String, description: String, @DrawableRes thumb: Int) {
        if (!installed()) return
        val message = WXMediaMessage(WXWebpageObject(url)).apply {
            this.title = title
            this.description = description
            thumbData = BitmapFactory.decodeResource(context.resources, thumb)?.thumb()
        }
        send("webpage", message, timeline)
    }

    private fun send(type: String, message: WXMediaMessage, timeline: Boolean) {
        api.sendReq(SendMessageToWX.Req().apply {
            transaction = type + System.currentTimeMillis()
            this.message = message
            scene = if (timeline) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
        })
    }

    /**
     * WeChat takes thumbnails of at most 32 KB.
     */
    private fun Bitmap.thumb(): ByteArray {
        val scaled = Bitmap.createScaledBitmap(this, THUMB_SIZE, THUMB_SIZE * height / width.coerceAtLeast(1), true)
        return ByteArrayOutputStream().use {
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, it)
            it.toByteArray()
        }
    }

    companion object {
        private const val THUMB_SIZE = 150
    }
}
