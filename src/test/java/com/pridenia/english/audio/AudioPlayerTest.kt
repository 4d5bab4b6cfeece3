/*
 * Drives AudioPlayerManager and AudioPlayer against Robolectric's ShadowMediaPlayer, where each
 * registered URL plays for 3000 ms. Callbacks are chained on the player returned by obtain and
 * prepareAsync, and they run only when the main looper is idled, so each check follows an idle or
 * idleFor call. One test checks the callback order through prepare, seek and completion, and that
 * a one-shot player ends Released. The other checks that a preloaded URL comes back already
 * prepared.
 */
package com.pridenia.english.audio

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {

    @Test
    fun preparesPlaysSeeksAndCompletes() {
        val url = "https://audio.example/word.mp3"
        // The shadow player fails to prepare a source with no registered info; MediaInfo(3000, 0)
        // is a 3000 ms sound with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))
        val looper = shadowOf(Looper.getMainLooper())
        val log = mutableListOf<String>()
        val positions = mutableListOf<Int>()

        val player = AudioPlayerManager().obtain(url)
            .prepareAsync()
            .onPrepared { log += "prepared"; start() }
            .onCompletion(true) { log += "complete" }
            .onSeek(true) { log += "seek" }
            .onPositionChanged { _, position -> positions += position }
        looper.idle()
        assertEquals(AudioPlayer.State.Started, player.state)

        player.seek(2000)
        // Seeking to 2000 in a 3000 ms sound leaves 1000 ms to play, so idling 1500 ms passes the
        // end: completion fires and position callbacks report values of 2000 or more.
        looper.idleFor(Duration.ofMillis(1500))

        assertEquals(listOf("prepared", "seek", "complete"), log)
        assertTrue(positions.any { it >= 2000 })
        // one-shot players are released once their sound ends
        assertEquals(AudioPlayer.State.Released, player.state)
    }

    @Test
    fun preloadedSoundIsHandedOutPrepared() {
        val url = "https://audio.example/preloaded.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3000, 0))
        val manager = AudioPlayerManager()
        manager.preloadAudio(listOf(url))
        shadowOf(Looper.getMainLooper()).idle()

        // No idle follows, so Started here shows the preloaded player was already prepared and
        // onPrepared ran at once.
        val player = manager.obtain(url).prepareAsync().onPrepared { start() }
        assertEquals(AudioPlayer.State.Started, player.state)
    }
}
