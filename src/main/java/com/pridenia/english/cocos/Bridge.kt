/*
 * Builds JavaScript calls to window functions and hands each string to callCocos, which posts it
 * as a CallCocosEvent on the default EventBus. Objects are turned into JSON literals with Gson.
 * String arguments are wrapped in double quotes, while numbers, booleans and the JSON results are
 * inserted without quotes. Only the video progress call turns off the event's print flag.
 */
package com.pridenia.english.cocos

import com.google.gson.Gson
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.data.remote.user.AccountService
import org.greenrobot.eventbus.EventBus

/**
 * Cocos 事件发送到 JS
 */
fun String.callCocos(print: Boolean = true) {
    // The print flag travels on the event. cocosVideoProgress passes false, and every other caller
    // here keeps the default of true.
    EventBus.getDefault().post(CallCocosEvent(this, print))
}

fun cocosLoginFailed() {
    "window.loginFail()".callCocos()
}

fun AccountService.UserInfo.cocosLoginSuccess(token: String, courseId: Long = 0L, expire: Long) {
    // copy leaves the receiver unchanged, and expire is set on the copy through apply, so only the
    // object sent to JS carries the new token and expire.
    val loginSuccess = LoginSuccess(copy(token = token).apply {
        this.expire = expire
    }, courseId)
    "window.loginSuccess(${Gson().toJson(loginSuccess)})".callCocos()
}

fun AccountService.UserInfo.modifyUserInfo() {
    // Wrapping the user info under the key enUserInfo makes JS receive an object of the form
    // {"enUserInfo": {...}}.
    val map = mutableMapOf("enUserInfo" to this)
    "window.modifyUserInfo(${Gson().toJson(map)})".callCocos()
}

fun CourseService.Course.cocosSelectCourse() {
    "window.chooseCourse($id)".callCocos()
}

fun cocosCallGame(gameId: String, moduleId: String) {
    "window.startGamesCallBack(\"$gameId\", \"$moduleId\")".callCocos()
}

fun String.cocosVideoComplete() {
    "window.endVideoPlaying(\"$this\")".callCocos()
}

fun cocosVideoDuration(videoUrl: String, duration: Long) {
    "window.videoTotalTime(\"$videoUrl\", \"$duration\")".callCocos()
}

fun cocosVideoProgress(videoUrl: String, progress: Long) {
    "window.videoProgress(\"$videoUrl\", \"$progress\")".callCocos(false)
}

fun String.cocosAudioComplete() {
    "window.finishVoiceCallback(\"$this\")".callCocos()
}

/**
 * Reuses the finishVoiceCallback path with the literal "0", giving
 * window.finishVoiceCallback("0").
 */
fun cocosRepeatRecordedAudio() {
    "0".cocosAudioComplete()
}

fun cocosContinueAudioGame(time: String, url: String, moduleId: String) {
    "window.continueGameCallBack(\"$time\", \"$url\", \"$moduleId\")".callCocos()
}

fun cocosAudioComplete(url: String, moduleId: String) {
    "window.playVoiceFinishCallback(\"$url\", \"$moduleId\")".callCocos()
}

/**
 * The receiver is inserted without quotes, so it must already be a valid JS expression, such as a
 * JSON text.
 */
fun String.cocosRemoteJsonData() {
    "window.remoteJsonData($this)".callCocos()
}

/**
 * true becomes 1 and false becomes 0, giving, for example, window.enterFrontOrBack(1).
 */
fun cocosBackground(background: Boolean) {
    "window.enterFrontOrBack(${if (background) 1 else 0})".callCocos()
}

fun String.cocosEnv() {
    "window.manageHost(\"$this\")".callCocos()
}

/**
 * result goes in unquoted as a raw expression, while quizId is quoted.
 */
fun cocosVoiceEvaluation(result: String, quizId: String) {
    "window.lanvatiaScoreCallBack($result, \"$quizId\")".callCocos()
}

fun cocosUploadFile(url: String, quizId: String) {
    "window.uploadFileCallBack(\"$url\", \"$quizId\")".callCocos()
}

fun cocosRequestPermission(type: Int, result: Boolean) {
    "window.permissionCallBack($type, $result)".callCocos()
}
