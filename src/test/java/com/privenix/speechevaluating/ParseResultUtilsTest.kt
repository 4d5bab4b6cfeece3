/*
 * Checks the failure messages ParseResultUtils.parse reports for engine error JSON and for input
 * it cannot read. The failure helper feeds both callbacks into one future and waits at most five
 * seconds for it, so every case is a single blocking call. Each assertion compares the exact text
 * handed to the failure callback.
 */
package com.privenix.speechevaluating

import com.privenix.speechevaluating.core.lanvatia.util.ParseResultUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ParseResultUtilsTest {

    /**
     * Runs parse with a fixed text and returns whichever callback fires first; a success comes
     * back prefixed with "result ", so it can never equal an expected failure message.
     */
    private fun failure(json: String): String {
        val message = CompletableFuture<String>()
        ParseResultUtils.parse(json, "text", { message.complete("result $it") }, { message.complete(it) })
        return message.get(5, TimeUnit.SECONDS)
    }

    /**
     * Builds the smallest error object, {"error":{"errID":n}}, with nothing else present.
     */
    private fun error(errId: Int) = failure("""{"error":{"errID":$errId}}""")

    @Test
    fun engineErrorsMapToMessages() {
        // Two error IDs can map to the same message, so each pair of lines checks two codes
        // against one string.
        assertEquals("换个相对安静的环境或者请尽量准确发音", error(10000))
        assertEquals("换个相对安静的环境或者请尽量准确发音", error(10001))
        assertEquals("评分失败，请重试", error(51001))
        assertEquals("评分失败，请重试", error(55202))
        assertEquals("当前课文暂不支持录音，试试其他的吧！", error(55203))
        assertEquals("当前课文暂不支持录音，试试其他的吧！", error(50000))
    }

    @Test
    fun unreadableResultsFail() {
        // Input that is not JSON and an error object that has "code" but no "errID" both end in
        // the same parse-failure message.
        assertEquals("解析失败", failure("not json"))
        assertEquals("解析失败", failure("""{"error":{"code":1}}"""))
    }
}
