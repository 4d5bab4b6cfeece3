/*
 * Holds the state of one video session and turns calls into EventBus events. init stores the URL
 * and start offset and posts a prepare event. play posts that offset once and then resets it to
 * zero. setGameInfo loads trigger times, and onVideoProgress calls cocosCallGame for a trigger
 * within one second of playback. replay re-arms all triggers.
 */
package com.pridenia.english.cocos

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

import kotlin.math.abs

object VideoManager {
    var videoUrl: String? = null
    var seekTime: Long = 0
    var gameInfoList: MutableList<GameNode> = mutableListOf()

    fun init(url: String?, seekTime: Long) {
        Timber.i("init: $url")
        this.videoUrl = url
        this.seekTime = seekTime
        url?.let {
            EventBus.getDefault().post(PrepareVideoEvent(it))
        }
    }

    fun setGameInfo(jsonStr: String?) {
        Timber.i("setGameInfo: $jsonStr")
        gameInfoList.clear()
        if (jsonStr.isNullOrEmpty()) {
            return
        }
        val type = object : TypeToken<List<String>>() {}.type
        val list: List<String>? = Gson().fromJson(jsonStr, type)
        if (list.isNullOrEmpty()) {
            return
        }
        // Each entry is a time in seconds; stored as milliseconds
        list.forEach { s ->
            gameInfoList.add(GameNode(s, (s.toFloat() * 1000).toLong()))
        }
        // Triggers are sorted in ascending order, so when several unfinished ones are near the
        // current position, the earliest one fires.
        if (gameInfoList.size > 1) {
            gameInfoList.sortBy {
                it.progress
            }
        }
    }

    fun play() {
        Timber.i("play")
        if (videoUrl.isNullOrEmpty()) return
        EventBus.getDefault().post(PlayVideoEvent(seekTime))
        // The reset means the offset from init is applied only to the first play after it.
        seekTime = 0
    }

    fun replay() {
        Timber.i("replay")
        gameInfoList.forEach {
            it.finished = false
        }
        EventBus.getDefault().post(ReplayVideoEvent)
    }

    fun pause(hide: Boolean) {
        Timber.i("pause: $hide")
        EventBus.getDefault().post(PauseVideoEvent(hide))
    }

    fun changeDefinition(url: String) {
        Timber.i("changeDefinition: $url")
        EventBus.getDefault().post(ChangeVideoDefinitionEvent(url))
    }

    fun onVideoProgress(progress: Long) {
        Timber.d("onVideoProgress:$progress")
        if (gameInfoList.isEmpty()) return
        for (gameNode in gameInfoList) {
            if (gameNode.finished) {
                continue
            }
            // For example, a trigger of "12.5" becomes 12500 ms and fires for any progress from
            // 11501 to 13499. At most one node fires per call.
            if (abs(gameNode.progress - progress) < 1000) {
                gameNode.finished = true
                cocosCallGame(gameNode)
                break
            }
        }
    }

    data class GameNode(val origin: String, val progress: Long) {
        var finished: Boolean = false
    }
}
