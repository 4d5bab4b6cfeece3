/*
 * Dialog for picking one of two gender options, coded 1 for male and 2 for female. The caller
 * presets the code with the chainable gender() before showing it. onCreate binds the views, makes
 * each tappable region apply its code, and renders the preset. The final choice is read back from
 * the gender property.
 */
package com.pridenia.english.page.usercenter

import android.content.Context
import android.os.Bundle
import android.view.View
import com.pridenia.english.main.R
import com.pridenia.english.widget.BaseDialog

class GenderDialog(context: Context) : BaseDialog(context) {
    override var title: String = "修改性别"

    private lateinit var male: View
    private lateinit var maleText: View
    private lateinit var maleRegion: View
    private lateinit var female: View
    private lateinit var femaleText: View
    private lateinit var femaleRegion: View

    // 1 = male, 2 = female
    var gender = 0
        private set

    override val layoutResId = R.layout.dialog_content_gender

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        male = findViewById(R.id.male)
        maleText = findViewById(R.id.male_text)
        maleRegion = findViewById(R.id.male_region)
        female = findViewById(R.id.female)
        femaleText = findViewById(R.id.female_text)
        femaleRegion = findViewById(R.id.female_region)

        femaleRegion.setOnClickListener { applyGender(2) }
        maleRegion.setOnClickListener { applyGender(1) }

        // Renders the preset; with the default 0, neither option appears selected.
        applyGender(gender)
    }

    fun gender(gender: Int): GenderDialog {
        this.gender = gender
        return this
    }

    /**
     * Stores the code and sets selection on both the icon and the label; any value other than 1 or
     * 2 leaves both options deselected.
     */
    private fun applyGender(gender: Int) {
        this.gender = gender
        male.isSelected = gender == 1
        maleText.isSelected = gender == 1
        female.isSelected = gender == 2
        femaleText.isSelected = gender == 2
    }
}
