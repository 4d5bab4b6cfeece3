/*
 * Parses an evaluation response on one background thread and reports either a CommonResult or a
 * user-facing message through the callbacks. Because the executor has a single thread, parses run
 * one at a time in submission order, and both callbacks run on that worker thread, not the
 * caller's. A response with an "error" object is mapped by its errID to one of three messages.
 * Otherwise, scores are read from the root, and an accuracy percentage is derived from per-word
 * details against the reference text length.
 */
package com.privenix.speechevaluating.core.lanvatia.util

import com.privenix.speechevaluating.bean.CommonResult
import com.privenix.speechevaluating.util.LogUtils
import org.json.JSONObject
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 解析评测结果
 */
object ParseResultUtils {
    // jsonStr 获取解析后的数据信息
    // text 传入的原始字符串信息，用于计算得分
    // commonResult 返回解析后的数据
    // failed 返回解析失败的文本信息
    fun parse(
        jsonStr: String,
        text: String?,
        commonResult: (CommonResult) -> Unit,
        failed: (String) -> Unit
    ) {
        workThread.execute {
            // Set only on a successful parse and handed to commonResult outside the try, so an
            // exception thrown by commonResult is not reported as a parse failure.
            var result: CommonResult? = null
            try {
                val root = JSONObject(jsonStr)
                // An "error" key wins even if score fields are also present.
                if (root.has("error")) {
                    val errorMsg = root.getJSONObject("error")
                    // getInt throws if errID is absent or not numeric, which lands in the catch
                    // and reports the generic parse message.
                    val errId = errorMsg.getInt("errID")
                    // 10000 and 10001 pick the first message, 51001 through 55202 inclusive pick
                    // the second, and every other id picks the third.
                    if (10000 == errId || 10001 == errId) {
                        failed("换个相对安静的环境或者请尽量准确发音")
                    } else if (55202 >= errId && errId >= 51001
                    ) {
                        failed("评分失败，请重试")
                    } else {
                        failed("当前课文暂不支持录音，试试其他的吧！")
                    }
                } else {
                    // 正常
                    val details = root.optJSONArray("details")
                    val fluency = root.optJSONObject("fluency")
                    // A missing fluency object yields 0 rather than failing.
                    val fluencyScore = fluency?.optInt("overall", 0) ?: 0
                    val phn = root.optInt("phn", 0)
                    val tone = root.optInt("tone", 0)
                    val total = root.optInt("overall", 0)
                    val wavetime = root.optInt("wavetime", 0)
                    val accuracyScore: Double = if (details == null || details.length() == 0) {
                        0.0
                    } else {
                        val accurateChars = StringBuilder("")
                        for (i in 0 until details.length()) {
                            val words = details.optJSONObject(i).optJSONArray("words")
                            if (words != null) {
                                LogUtils.debug("word size = " + words.length())
                                for (j in 0 until words.length()) {
                                    val overall = words.optJSONObject(j).optInt("overall")
                                    LogUtils.debug("overall $overall")
                                    // Only words scoring above 5 add their chn_char; a missing
                                    // overall counts as 0, and a missing chn_char appends an empty
                                    // string.
                                    if (overall > 5) {
                                        accurateChars.append(
                                            words.optJSONObject(j).optString("chn_char")
                                        )
                                    }
                                }
                            }
                        }
                        // A null text makes the divisor Int.MAX_VALUE, so the score is effectively
                        // 0; an empty text divides by zero and yields NaN or Infinity.
                        val size = text?.length ?: Int.MAX_VALUE
                        // Example: 8 accepted characters against a 10-character text gives 8.0 /
                        // 10 * 100 = 80.0.
                        accurateChars.length * 1.0 / size * 1.0 * 100
                    }
                    result = CommonResult(
                        wavetime,
                        total,
                        accuracyScore,
                        tone,
                        fluencyScore,
                        phn,
                        null
                    )
                }
            } catch (e: Exception) {
                // Any exception, including malformed JSON, ends here with result still null, so
                // commonResult is not called.
                failed("解析失败")
            }
            result?.let(commonResult)
        }
    }

    /** 默认工作线程  */
    private val workThread: ExecutorService = Executors.newSingleThreadExecutor()
}
