package com.privenix.speechevaluating.core.lanvatia.constant

import java.io.File

object LanvatiaConstants {
    /**
     * App id and secret identifying this app to the Lanvatia service.
     */
    const val LanvatiaAppId = "YOUR_LANVATIA_APP_ID"
    const val LanvatiaAppSecret = "YOUR_LANVATIA_APP_SECRET"

    // 录音文件名模板，%s 为课堂 id
    val COMMON_RECORD_FILE_NAME = "speech_eva_lanvatia${File.separator}lesson_module_record_%s.mp3"

}
