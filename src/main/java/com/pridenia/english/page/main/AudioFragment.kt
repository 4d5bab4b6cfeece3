/*
 * Plays audio for the Cocos layer in response to EventBus events. It registers on the default bus
 * in onCreate, and its handlers run on the main thread, each driving one lazily built AudioPlayer.
 * Playback positions reach CocosAudioManager only while isPlayingAudio is set: seekAudio sets it,
 * and stopAudio clears it.
 */
package com.pridenia.english.page.main

import android.os.Bundle
import com.pridenia.english.audio.AudioPlayer
import com.pridenia.english.cocos.CocosAudioManager
import com.pridenia.english.cocos.PauseAudioEvent
import com.pridenia.english.cocos.PrepareAudioEvent
import com.pridenia.english.cocos.ResumeAudioEvent
import com.pridenia.english.cocos.SeekAudioEvent
import com.pridenia.english.cocos.StopAudioEvent
import com.pridenia.english.page.base.BaseFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class AudioFragment : BaseFragment() {

    companion object {
        const val AUDIO_FRAGMENT = "com.pridenia.english.page.main.AudioFragment"
    }

    /**
     * While this is false, position updates are dropped, so progress is reported only after a seek
     * has started playback.
     */
    private var isPlayingAudio = false

    private val audioPlayer by lazy {
        AudioPlayer().apply {
            setVolume(1f)
            onPositionChanged { player, position ->
                if(!isPlayingAudio) return@onPositionChanged
                // A true result from CocosAudioManager.onProgress pauses playback at this
                // position.
                if(CocosAudioManager.onProgress(position)) {
                    player.pause()
                }
            }
            onCompletion {
                // Natural completion clears the flag without resetting the player, unlike a
                // StopAudioEvent.
                stopAudio(false)
                CocosAudioManager.onComplete()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // Reading audioPlayer here builds the player if no event ever used it; it is released
        // last.
        audioPlayer.clear()
        audioPlayer.stop()
        audioPlayer.release()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun prepareAudio(event: PrepareAudioEvent) {
        audioPlayer.setDataSource(event.url)
        audioPlayer.prepareAsync()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun seekAudio(event: SeekAudioEvent): Any {
        val player = audioPlayer
        isPlayingAudio = true
        // event.progress is multiplied by 1000, so a progress of 3 seeks to 3000, and the seek
        // callback registered first then starts playback.
        val action = {
            player.onSeek(true) { player.start() }
            player.seek(event.progress * 1000)
        }
        // In Initialized or Preparing the seek waits until the player is prepared; the other
        // listed states seek at once, and any other state is only logged.
        return when(player.state) {
            AudioPlayer.State.Initialized -> player.onPrepared(true) { action() }
            AudioPlayer.State.Preparing -> player.onPrepared(true) { action() }
            AudioPlayer.State.Prepared -> action()
            AudioPlayer.State.Started -> action()
            AudioPlayer.State.Paused -> action()
            AudioPlayer.State.Stopped -> action()
            AudioPlayer.State.Complete -> action()
            else -> Timber.e("seekAudio: current state=${player.state}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pauseAudio(event: PauseAudioEvent) { audioPlayer.pause() }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun resumeAudio(event: ResumeAudioEvent) { audioPlayer.start() }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stopAudio(event: StopAudioEvent) { stopAudio(true) }

    private fun stopAudio(reset: Boolean) {
        isPlayingAudio = false
        // Only a StopAudioEvent resets the player.
        if(reset) audioPlayer.reset()
    }
}
