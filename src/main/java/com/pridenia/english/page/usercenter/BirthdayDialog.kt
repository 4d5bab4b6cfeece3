/*
 * A dialog with a date picker for editing a birthday string. birthday() stores the starting value,
 * onCreate moves the picker to that date and caps it at now, and getBirthday() reads the picked
 * date back as a string.
 */
package com.pridenia.english.page.usercenter

import android.content.Context
import android.os.Bundle
import android.widget.DatePicker

import com.pridenia.english.main.R
import com.pridenia.english.page.birthdayToCalendar
import com.pridenia.english.page.getBirthdayString
import com.pridenia.english.widget.BaseDialog

import java.util.Calendar

import timber.log.Timber

class BirthdayDialog(context: Context) : BaseDialog(context) {
    override var title = "修改生日"
    override val layoutResId = R.layout.dialog_content_birthday

    private var birthday = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // birthday() must be called before the dialog is created. An empty value leaves the picker
        // at its own default with no upper limit, and a value that fails to parse is only logged.
        if (birthday.isNotEmpty()) {
            try {
                val date = findViewById<DatePicker>(R.id.date_picker)!!
                val calendar = birthday.birthdayToCalendar(System.currentTimeMillis())
                date.maxDate = System.currentTimeMillis()
                date.updateDate(calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
            } catch (e: Exception) {
                Timber.e(e,"生日格式错误：$birthday")
            }
        }
    }

    fun birthday(birthday: String): BirthdayDialog {
        this.birthday = birthday
        return this
    }

    /**
     * Returns an empty string while the picker view cannot be found, for example before the
     * dialog's content exists.
     */
    fun getBirthday(): String =
        if (findViewById<DatePicker>(R.id.date_picker) == null) "" else findViewById<DatePicker>(R.id.date_picker)!!.getBirthdayString()
}
