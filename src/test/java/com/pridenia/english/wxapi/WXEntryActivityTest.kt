/*
 * Checks how WXEntryActivity turns WeChat SDK responses into LoginByWeChat events on the default
 * EventBus. A successful auth gives success with the code. A cancelled auth gives a failure with
 * an empty code and the cancel message. Share and mini-program responses post nothing, and the
 * activity still finishes. The test object registers itself only for the length of each test, so
 * the list holds only that test's events.
 */
package com.pridenia.english.wxapi

import com.pridenia.english.R
import com.pridenia.english.app.LoginByWeChat
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    /**
     * JUnit creates a new test object for each test, so each test gets a freshly set-up activity.
     */
    private val activity = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
    private val events = mutableListOf<LoginByWeChat>()

    @Subscribe
    fun onLogin(event: LoginByWeChat) {
        events += event
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    /**
     * Unregistering keeps this object from receiving events posted by later tests.
     */
    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    @Test
    fun authAnswerBecomesLoginByWeChat() {
        activity.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code" })
        // Exactly one event: success paired with the code from the response.
        assertEquals(listOf(true to "wx-code"), events.map { it.success to it.wechatCode })
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledAuthIsAFailedLogin() {
        activity.onResp(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        // A cancelled auth has no code, so the event carries an empty code and the cancel string
        // from resources.
        assertEquals(listOf(Triple(false, "", activity.getString(R.string.errcode_cancel))),
            events.map { Triple(it.success, it.wechatCode, it.message) })
    }

    @Test
    fun shareAnswerIsNoLoginAnswer() {
        activity.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        activity.onResp(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        activity.onResp(WXLaunchMiniProgram.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        // Answers to shares and mini-program launches, successful or not, post no login event.
        assertEquals(emptyList<LoginByWeChat>(), events)
        assertTrue(activity.isFinishing)
    }
}
