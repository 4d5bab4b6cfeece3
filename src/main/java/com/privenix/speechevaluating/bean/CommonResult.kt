package com.privenix.speechevaluating.bean

/**
 * 评测结果：overall 为总分，accuracy 为百分比
 */
data class CommonResult(
    val wavetime: Int,
    val overall: Double,
    val accuracy: Double,
    val tone: Int,
    val fluency: Int,
    val phn: Int,
    val details: Any?,
) {
    constructor(wavetime: Int, overall: Int, accuracy: Double, tone: Int, fluency: Int, phn: Int, details: Any?) :
            this(wavetime, overall.toDouble(), accuracy, tone, fluency, phn, details)
}
