/*
 * Tracks one audio session and its timed cue nodes. init clears earlier state, stores the URL and
 * module ID, parses a JSON array of strings into nodes sorted by their integer time, then posts
 * PrepareAudioEvent. onProgress takes a position in milliseconds and reports the first unfired
 * node whose second matches to JS. seek re-arms the nodes around a new time. The other controls
 * only log and post events. All state lives in this one shared object.
 */
package com.pridenia.english.cocos

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus

/**
 * 播放音频
 */
object CocosAudioManager {
    /**
     * Held in sorted order after init and emptied by reset.
     */
    private val nodeList = mutableListOf<Node>()
    private var audioUrl: String? = null
    private var moduleId: String? = null

    private data class Node(val origin: String) {
        var fired = false
        /**
         * A non-numeric string gets -1, which position / 1000 never reaches for positions of 0 and
         * up.
         */
        val time = try {
            origin.toInt()
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * @param info Node数组
     * @param url  音频地址
     * @param id   模块ID
     */
    fun init(info: String?, url: String?, id: String?) {
        cocosLog.i("initSoundWithTimeInfo: info=%s, url=%s, id=%s", info, url, id)
        reset()
        // A null or empty url leaves the state cleared, with no nodes and no prepare event.
        if (url.isNullOrEmpty()) return
        audioUrl = url
        moduleId = id
        val listType = object : TypeToken<List<String>>() {}.type
        // Gson returns null for null info; a malformed string is taken as no nodes.
        val infoList: List<String>? = try {
            // Each array element becomes one node. For example, ["10","5"] gives nodes 5 and 10
            // after sorting.
            Gson().fromJson(info, listType)
        } catch (e: JsonParseException) {
            null
        }
        if (!infoList.isNullOrEmpty()) {
            infoList.forEach {
                nodeList.add(Node(it))
            }
            if (nodeList.size > 1) {
                nodeList.sortBy { node ->
                    node.time
                }
            }
        }
        EventBus.getDefault().post(PrepareAudioEvent(url))
    }

    /**
     * Seek 到指定时间
     * @param url      音频地址
     * @param progress 目标时间
     */
    fun seek(url: String?, progress: Int) {
        cocosLog.i("playSoundSeekTime: url=%s, progress=%s", url, progress)
        nodeList.forEach {
            // progress is compared directly with node time, without the /1000 used in onProgress.
            // Seeking to 5 marks node "5" fired and clears all the others, so earlier nodes can
            // fire again.
            it.fired = it.time == progress
        }
        EventBus.getDefault().post(SeekAudioEvent(progress))
    }

    fun resume(url: String?) {
        cocosLog.i("resumeNativeSound: url=%s", url)
        EventBus.getDefault().post(ResumeAudioEvent)
    }

    fun pause(url: String?) {
        cocosLog.i("pauseNativeSound: url=%s", url)
        EventBus.getDefault().post(PauseAudioEvent)
    }

    fun stop(url: String?) {
        cocosLog.i("stopNativeSound: url=%s", url)
        EventBus.getDefault().post(StopAudioEvent)
    }

    fun onProgress(position: Int): Boolean {
        // Integer division gives whole seconds, so 5400 ms becomes 5 and matches node "5".
        val time = position / 1000
        nodeList.forEach {
            if (!it.fired && time == it.time) {
                it.fired = true
                cocosContinueAudioGame(it.origin, audioUrl ?: "", moduleId ?: "")
                // Returns on the first match, so at most one node fires per call. Two nodes with
                // the same second fire on successive calls.
                return true
            }
        }
        return false
    }

    fun onComplete() {
        // Before init, or after a failed init, both values are sent as empty strings.
        cocosAudioComplete(audioUrl ?: "", moduleId ?: "")
    }

    private fun reset() {
        moduleId = null
        audioUrl = null
        nodeList.clear()
    }
}
