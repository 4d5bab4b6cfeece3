@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

fun preloadRemoteAudio(json: String?) {
    cocosLog.i("preloadRemoteAudio: %s", json)
    // Gson returns null for null or empty input, and malformed JSON is taken the same way, so
    // nothing is posted then.
    val list = try {
        Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
    } catch (e: JsonParseException) {
        null
    }
    if (list != null) {
        EventBus.getDefault().post(PreloadAudioFiles(list))
    }
}

fun clearPreloadAudio() {
    cocosLog.i("clearPreloadAudio")
    EventBus.getDefault().post(ClearPreloadAudioFiles)
}

fun playAudio(url: String?) {
    cocosLog.i("playRemoteSound: url=%s", url)
    if (url != null) {
        EventBus.getDefault().post(PlayAudio(url))
    }
}
