/*
 * Logs the call, then posts a LoginEvent on the default EventBus: true for the WeChat login and
 * false for the phone login.
 */
@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import org.greenrobot.eventbus.EventBus

// 微信登录
fun loginByWeChat() {
    cocosLog.i("n-wechatAuthLogin---")
    EventBus.getDefault().post(LoginEvent(true))
}

// 手机号登录
fun loginByPhone() {
    cocosLog.i("n-phoneLogin---")
    EventBus.getDefault().post(LoginEvent(false))
}
