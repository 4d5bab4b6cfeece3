/*
 * Keeps one video session's state in top-level variables and drives the player by posting EventBus
 * events. setupPlayerWithUrl resets everything and must come before play, which does nothing
 * without a URL. showGamesWithNodeInfo loads sorted game time points, and onVideoProgress fires
 * each of them once as playback passes it. Progress reports back to cocos are limited to one per
 * second.
 */
@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.pridenia.english.page.main.MainFragment

import org.greenrobot.eventbus.EventBus

import kotlin.math.abs

var seekTime: Long = 0L
var videoUrl: String? = null
val gameInfoList: MutableList<GameNode> = mutableListOf()
var showType: ShowType = ShowType.Normal
var notify: Boolean = false
/**
 * Holds the last reported second, progress / 1000; -1 means none yet, so the next non-negative
 * tick reports.
 */
private var lastNotifyProgress: Long = -1
var moduleId = ""

fun resetVideo() {
    videoUrl = null
    seekTime = 0L
    gameInfoList.clear()
    notify = false
    lastNotifyProgress = -1
    moduleId = ""
    showType = ShowType.Normal
}

fun setupPlayerWithUrl(_videoUrl: String?, _seekTime: Long, videoType: Int) {
    cocosLog.i("setupPlayerWithUrl: videoUrl=$_videoUrl, seekTime=$_seekTime, videoType=$videoType")
    resetVideo()

    if (_videoUrl.isNullOrEmpty()) {
        cocosLog.e("setupPlayerWithUrl: url is empty")
        return
    }

    videoUrl = _videoUrl
    seekTime = _seekTime
    // Any videoType other than 0 turns on the per-second progress reports.
    notify = videoType != 0
    EventBus.getDefault().post(PrepareVideoEvent(_videoUrl))
    EventBus.getDefault().post(ChangeTransparent(true))
}

fun replay() {
    cocosLog.i("replay")
    // Clearing the reported second and every finished flag lets reports and game nodes fire again
    // from the start.
    lastNotifyProgress = -1
    gameInfoList.forEach { it.finished = false }
    EventBus.getDefault().post(ReplayVideoEvent)
    EventBus.getDefault().post(ChangeTransparent(true))
}

fun play() {
    cocosLog.i("play")
    if (videoUrl.isNullOrEmpty()) {
        return
    }
    EventBus.getDefault().post(PlayVideoEvent(seekTime))
    // The seek time is sent once and then zeroed, so only the first play after setup seeks and
    // later calls post 0.
    seekTime = 0L
    EventBus.getDefault().post(ChangeTransparent(true))
}

fun pauseWithIsHidden(isHidden: Boolean) {
    cocosLog.i("pauseWithIsHidden: isHidden=%s", isHidden)
    EventBus.getDefault().post(PauseVideoEvent(isHidden))
    EventBus.getDefault().post(ChangeTransparent(!isHidden))
}

fun seekTo(progress: Long) {
    cocosLog.i("videoFastForward: $progress")
    EventBus.getDefault().post(SeekVideoEvent(progress))
}

fun onVideoProgress(progress: Long) {
    cocosLog.v("onVideoProgress:$progress")
    // Report progress to cocos at most once per second
    if (notify && progress / 1000 != lastNotifyProgress) {
        videoUrl?.let { cocosVideoProgress(it, progress) }
        lastNotifyProgress = progress / 1000
    }

    if (gameInfoList.isEmpty()) {
        return
    }

    for (node in gameInfoList) {
        // Nodes are sorted by time, so the earliest unfinished node within 999 ms of progress wins
        // and only one fires per tick; a node at 12500 fires for progress 11501 to 13499.
        if (node.finished || abs(node.progress - progress) >= 1000) {
            continue
        }
        node.finished = true
        if (showType == ShowType.WithCamera) {
            EventBus.getDefault().post(MainFragment.Mode.CameraWithVideo)
        }
        cocosCallGame(node.origin, moduleId)
        break
    }
}

/**
 * The receiver is the video duration, passed on together with the current URL.
 */
fun Long.onVideoPrepared() {
    videoUrl?.let { cocosVideoDuration(it, this) }
}

fun onVideoComplete() {
    lastNotifyProgress = -1
    videoUrl?.let { it.cocosVideoComplete() }
}

/**
 * Only the URL changes; the seek time, game nodes and flags are kept, unlike in
 * setupPlayerWithUrl.
 */
fun changePlayerQuality(_videoUrl: String?) {
    cocosLog.i("changePlayerQuality: videoUrl=$_videoUrl")

    _videoUrl?.let {
        videoUrl = it
        EventBus.getDefault().post(ChangeVideoDefinitionEvent(it))
    }
}

fun showGamesWithNodeInfo(data: String?, moduleType: Int, _moduleId: String?) {
    cocosLog.i("showGamesWithNodeInfo: info[$data], type[$moduleType], moduleId[$_moduleId]")
    // Nodes are cleared and the mode set before data is checked, so null or empty data leaves an
    // empty list.
    gameInfoList.clear()
    showType = if (moduleType != 1) ShowType.Normal else ShowType.WithCamera
    moduleId = _moduleId ?: ""
    if (showType == ShowType.WithCamera) {
        EventBus.getDefault().post(MainFragment.Mode.VideoWithCamera)
    }
    if (data.isNullOrEmpty()) {
        return
    }
    // Malformed JSON is taken as no nodes.
    val info = try {
        Gson().fromJson<List<String>>(data, object : TypeToken<List<String>>() {}.type)
    } catch (e: JsonParseException) {
        null
    }
    if (info == null || info.isEmpty()) {
        return
    }
    // Each entry is a time in seconds; stored in milliseconds
    for (item in info) {
        // An entry such as "12.5" becomes 12500, and an entry that does not parse as a number
        // throws NumberFormatException.
        val progress = (item.toFloat() * 1000).toLong()
        val node = GameNode(item, progress)
        gameInfoList.add(node)
    }
    if (gameInfoList.size > 1) {
        gameInfoList.sortBy { it.progress }
    }
}

/**
 * The receiver is the module id. A mismatch with moduleId is only logged, and the mode is posted
 * either way.
 */
fun String.gameFinish() {
    cocosLog.i("gameFinish: moduleId[$this]")
    if (moduleId != this) {
        cocosLog.e("module id not match, something went wrong!!")
    }
    EventBus.getDefault().post(MainFragment.Mode.VideoWithCamera)
}
