/*
 * Turns timestamps and durations into short display strings: a month-day time, a Chinese "... ago"
 * phrase, an mm:ss length, or rounded-up minutes or whole seconds. It also turns small integers
 * into Chinese numerals. The functions are independent of one another, and the per-thread date
 * formatter is the only shared state.
 */
package hx.infrastructure.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.getOrSet
import org.joda.time.Period
import org.joda.time.PeriodType

/**
 * 格式化时间戳
 */
fun getFormattedDate(timestamp: Long): String {
    return try {
        // SimpleDateFormat is not thread-safe, so each thread lazily creates its own instance and
        // then reuses it; any Throwable from creating or using it yields an empty string.
        threadLocalFormatter.getOrSet {
            SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        }.format(Date(timestamp))
    } catch (e: Throwable) {
        ""
    }
}

private val threadLocalFormatter = ThreadLocal<SimpleDateFormat>()

/**
 * 格式化为多久之前
 */
fun getFormattedElapsedTime(startTime: Long, currentTime: Long = System.currentTimeMillis()): String {
    // A zero start, or a start after currentTime, gives an empty string rather than a negative or
    // epoch-long age.
    if (startTime == 0L || startTime > currentTime) {
        return ""
    }

    // Only the largest nonzero field is shown, e.g. 1 day 5 hours gives "1天前". There is no weeks
    // field, so 10 days give "10天前".
    Period(startTime, currentTime, PeriodType.yearMonthDayTime()).apply {
        // Anything under one minute falls through to seconds, so equal times give "0秒前".
        return when {
            years > 0 -> "${years}年前"
            months > 0 -> "${months}个月前"
            days > 0 -> "${days}天前"
            hours > 0 -> "${hours}小时前"
            minutes > 0 -> "${minutes}分钟前"
            else -> "${seconds}秒前"
        }
    }
}

fun getFormattedTimeLength(time: Long?): String {
    if (time == null) {
        return ""
    }
    // Milliseconds are truncated to whole seconds, and minutes are never wrapped into hours:
    // 125000 gives "02:05" and 3700000 gives "61:40".
    return (time / 1000).let {
        if (it < 60L) {
            String.format("00:%02d", it)
        } else {
            String.format("%02d:%02d", it / 60, it % 60)
        }
    }
}

fun float2String(num: Double, digits: Int): String {
    // digits is spliced into the pattern, so 3.14159 with 2 gives "3.14"; the default locale
    // decides the decimal separator.
    return String.format("%.${digits}f", num)
}

fun digitToCN(digit: Int): String {
    // A leading one is dropped, e.g. 15 gives "十五" and 25 gives "二十五"; a trailing zero too, so
    // 20 gives "二十". 100 or more, or any negative number, throws from innerDigitToCN.
    return if (digit >= 10) {
        val high = digit / 10
        val low = if (digit % 10 == 0) "" else innerDigitToCN(digit % 10)
        if (high == 1) {
            "十$low"
        } else {
            "${innerDigitToCN(high)}十$low"
        }
    } else {
        // For 0 to 9 the remainder equals the digit itself, so 0 gives "零".
        innerDigitToCN(digit % 10)
    }
}

private fun innerDigitToCN(digit: Int): String {
    if (digit >= 10 || digit < 0) {
        throw IllegalArgumentException()
    }
    return when (digit) {
        1 -> "一"
        2 -> "二"
        3 -> "三"
        4 -> "四"
        5 -> "五"
        6 -> "六"
        7 -> "七"
        8 -> "八"
        9 -> "九"
        else -> "零"
    }
}

/**
 * 换算为分钟，不足一分钟的部分按一分钟计
 */
fun formattedTimeInMinutes(millis: Long): Long {

    val minuteMillis = 1000 * 60L
    // Any leftover millisecond rounds up: 61000 gives 1 + 1 = 2, exactly 60000 gives 1, and 0
    // gives 0.
    val minutes = millis / minuteMillis
    val remainingMillis = millis % minuteMillis
    val partialMinute = if (remainingMillis > 0) 1 else 0
    return minutes + partialMinute.toLong()
}

fun formattedTimeInSeconds(millis: Long): Long {
    // Division truncates toward zero, so 1999 gives 1.
    return millis / 1000
}
