/*
 * Gson maps JSON keys courseId, lessonId and uid onto these fields; any key missing from the JSON
 * leaves its field at 0.
 */
package com.pridenia.english.cocos

import com.google.gson.annotations.SerializedName

internal class StudyReportData {

    @SerializedName("courseId")
    var courseId: Long = 0

    @SerializedName("lessonId")
    var lessonId: Long = 0

    @SerializedName("uid")
    var uid: Long = 0

}
