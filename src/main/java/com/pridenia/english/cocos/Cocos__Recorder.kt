/*
 * Turns recording and upload calls into events on the default EventBus, with each call logged
 * first.
 */
@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import org.greenrobot.eventbus.EventBus

fun startRecording(word: Boolean, quizId: String?, text: String?) {
    cocosLog.i("startRecording: type[$word], quizId[$quizId], text[$text]")
    // A null quizId or text becomes an empty string, so the event always carries non-null values.
    EventBus.getDefault().post(BeginRecordEvent(word, quizId ?: "", text ?: ""))
}

fun stopRecording(quizId: String?, replay: Boolean) {
    cocosLog.i("stopRecording: quizId[$quizId]")
    EventBus.getDefault().post(StopRecordEvent(quizId ?: "", replay))
}

fun uploadRecordedAudioFile() {
    cocosLog.i("uploadAudioFile")
    EventBus.getDefault().post(UploadAudioEvent)
}

fun uploadFile(kind: Int, quizId: String?) {
    cocosLog.i("uploadFile: kind[$kind], quizId[$quizId]")
    EventBus.getDefault().post(UploadFileEvent(kind, quizId ?: ""))
}
