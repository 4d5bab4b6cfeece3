@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

fun preloadRemoteAudio(json: String?) {
    cocosLog.i("preloadRemoteAudio: %s", json)
    // Gson returns null for null or empty input, so nothing is posted then; malformed JSON throws
    // instead.
    val list = Gson().fromJson<List<String>>(json, object : TypeToken<List<String>>() {}.type)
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
