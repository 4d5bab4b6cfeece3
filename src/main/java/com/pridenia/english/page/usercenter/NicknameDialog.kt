/*
 * Dialog for editing a nickname. The caller presets the text with the chainable nickname() before
 * showing it. onCreate fills the input and puts the cursor at the end, then a text watcher limits
 * the input to ten characters and copies it into the nickname property, which the caller reads
 * afterwards.
 */
package com.pridenia.english.page.usercenter

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.pridenia.english.main.R
import com.pridenia.english.widget.BaseDialog
import android.widget.EditText

class NicknameDialog(context: Context) : BaseDialog(context) {
    override var title: String = "修改昵称"

    var nickname = ""
        private set

    /**
     * Looks the view up again on every access instead of keeping a reference.
     */
    private val childNameInput get() = findViewById<EditText>(R.id.child_name_input)

    override val layoutResId = R.layout.dialog_content_nickname

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childNameInput.setText(nickname)
        childNameInput.setSelection(nickname.length)
        childNameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Truncate input beyond the maximum nickname length
                val maxLength = 10
                // For example, pasting text that makes the content 13 characters long deletes
                // characters 10 through 12, writes the shortened text back, and moves the cursor
                // to its end.
                if (s.length > maxLength) {
                    s.delete(maxLength, s.length)
                    childNameInput.setText(s)
                    childNameInput.setSelection(s.length)
                }
                nickname = s.toString()
            }
        })
    }

    fun nickname(nickname: String): NicknameDialog {
        this.nickname = nickname
        return this
    }
}
