/*
 * Converts "yyyy-MM-dd" birthday strings to Calendar values, formats a DatePicker's date back to
 * that form, and adds Calendar year and month accessors.
 */
package com.pridenia.english.page

import android.widget.DatePicker
import timber.log.Timber
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

val birthdayDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

fun String.birthdayToCalendarOrNull(): Calendar? {
    val calendar = Calendar.getInstance()
    try {
        // Both a null parse result and a thrown parse error give null.
        calendar.time = birthdayDateFormat.parse(this) ?: return null
    } catch (e: Exception) {
        Timber.e(e, "birthday to calendar")
        return null
    }
    return calendar
}

/**
 * Unparseable input falls back to the def epoch millis, so the default 0 gives 1970-01-01 UTC.
 */
fun String.birthdayToCalendar(def: Long = 0L): Calendar {
    val calendar = birthdayToCalendarOrNull()
    if (calendar == null) {
        val calendar = Calendar.getInstance()
        calendar.time = Date(def)
        return calendar
    }
    return calendar
}

fun DatePicker.getBirthdayString(): String {
    val calendar = Calendar.getInstance()
    // DatePicker and Calendar both count months from 0, so month 0 formats as "01". The current
    // time of day is kept but not formatted.
    calendar.set(year, month, dayOfMonth)

    return birthdayDateFormat.format(calendar.time)
}

val Calendar.year
    get() = get(Calendar.YEAR)

/**
 * Zero-based, so January is 0.
 */
val Calendar.month
    get() = get(Calendar.MONTH)
