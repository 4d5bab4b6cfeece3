/*
 * Builds the request JSON for a cloud evaluation, inserting the user id, core type and reference
 * text through JSONObject.quote so that quotes and backslashes in them are escaped. The audio
 * block always declares mono, 2-byte, 16000 Hz wav. The request asks for word-level details and an
 * attached audio URL.
 */
package com.privenix.speechevaluating.core.lanvatia.util

import org.json.JSONObject

/**
 *  云端参数转换参数
 */
object LanvatiaParamsUtils {
    fun transformKernelType(userId: String?, coreType: String?, text: String?): String {
        // trimIndent strips the whitespace shared by every line of the template, so the returned
        // JSON starts at column zero.
        return """
              {
                "coreProvideType": "cloud",
                "app": {
                  "userId": ${JSONObject.quote(userId)}
                },
                "audio": {
                  "audioType": "wav",
                  "channel": 1,
                  "sampleBytes": 2,
                  "sampleRate": 16000
                },
                "request": {
                  "coreType": ${JSONObject.quote(coreType)},
                  "refText": ${JSONObject.quote(text)},
                  "accent":2,
                  "rank": 100,
                  "attachAudioUrl": 1,
                  "result": {
                    "details": {
                      "word": 1
                    }
                  }
                }
              }
        """.trimIndent()
    }
}
