/*
 * Drives the main fragment's video player, timed audio and camera layout through the static Util
 * calls the game makes. It checks the scripts recorded in the inherited `js` list and the view
 * state that results. Before each test, media durations are registered with ShadowMediaPlayer so
 * the players know the three URLs. `idle(ms)` then advances time to reach progress reports, node
 * stops and ends. The fragment is read reflectively from Util's `fRef` weak reference, so a
 * MainFragment must already be held there before any helper runs.
 */
package com.pridenia.english.page.main

import android.Manifest
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.pridenia.english.Util
import com.pridenia.english.main.R
import com.pridenia.english.page.ScreensTest
import com.pridenia.english.video.VideoPlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.SubscriberExceptionEvent
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Issue 11: what the game drives through the Cocos video and audio calls, and the camera modes. */
class MainJobsTest : ScreensTest() {

    /**
     * Computed on each read, so the URLs follow whatever `server` the base class holds at that
     * moment.
     */
    private val video get() = "${server.url}/video/lesson.mp4"
    private val video2 get() = "${server.url}/video/lesson-hd.mp4"
    private val audio get() = "${server.url}/audio/story.mp3"

    @Before
    fun media() {
        // MediaInfo(10_000, 0) sets a 10000 ms duration and no preparation delay; the audio below
        // gets 5000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), ShadowMediaPlayer.MediaInfo(10_000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video2), ShadowMediaPlayer.MediaInfo(10_000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(5_000, 0))
    }

    /** The app's MainFragment, which MainActivity added and handed to Util. */
    private val main: MainFragment
        get() = (Util::class.java.getDeclaredField("fRef").apply { isAccessible = true }.get(null) as java.lang.ref.WeakReference<*>).get() as MainFragment

    /**
     * Sets up `video`, optionally registers node times for "m1", then plays. The idle between
     * setup and play runs the main-looper work the setup queued before play is asked for.
     */
    private fun startVideo(nodes: String? = null): VideoPlayerView {
        val view = main.requireView().findViewById<VideoPlayerView>(R.id.video_view)
        Util.setupPlayerWithUrl(video, 0, 1)
        idle()
        if (nodes != null) Util.showGamesWithNodeInfo(nodes, 0, "m1")
        Util.play()
        idle()
        return view
    }

    @Test
    fun videoSendsItsDurationProgressGameNodesAndEnd() {
        // The nodes "5" and "2" are given out of order. The checks below show the 2 s node fires
        // first, so nodes are reached by playback position, not by list order.
        val view = startVideo("[\"5\",\"2\"]")
        assertTrue(js.contains("window.videoTotalTime(\"$video\", \"10000\")"))
        // In these tests 3 is the state the view reports after play, and 4 the state after a
        // pause.
        assertEquals(3, view.state)

        // After 3000 ms of playback, progress near 2 s has been reported and only the 2 s node has
        // fired; the 5 s node is still ahead.
        idle(3_000)
        assertTrue(js.any { it.startsWith("window.videoProgress(\"$video\", \"2") })
        assertEquals(listOf("window.startGamesCallBack(\"2\", \"m1\")"), js.filter { it.startsWith("window.startGames") })

        // Another 8000 ms passes the 10000 ms duration, so the 5 s node has fired too and the end
        // notice is the last script.
        idle(8_000)
        assertEquals(2, js.count { it.startsWith("window.startGames") })
        assertEquals("window.endVideoPlaying(\"$video\")", js.last())
    }

    /**
     * EventBus posts a SubscriberExceptionEvent when a subscriber throws; this list records them
     * while the test is registered.
     */
    private val errors = mutableListOf<SubscriberExceptionEvent>()

    @Subscribe
    fun onSubscriberError(event: SubscriberExceptionEvent) {
        errors += event
    }

    @Test
    fun videoWorksAfterItsViewsAreDetachedAndReattached() {
        // while the fragment has no view its handlers get no video events to fail on
        val fm = main.parentFragmentManager
        // Detaching removes the fragment's view but keeps the fragment, so the setup call below
        // runs while the fragment has no view.
        fm.beginTransaction().detach(main).commitNow()
        // Registered only around this one call, so only failures raised while it delivers events
        // are recorded.
        EventBus.getDefault().register(this)
        Util.setupPlayerWithUrl(video, 0, 1)
        EventBus.getDefault().unregister(this)
        assertEquals(emptyList<SubscriberExceptionEvent>(), errors)
        fm.beginTransaction().attach(main).commitNow()

        val view = main.requireView().findViewById<VideoPlayerView>(R.id.video_view)
        // Removing the player and adding it back at its old index runs its detach and attach
        // paths. The count check shows reattaching leaves exactly one TextureView rather than
        // adding another.
        val parent = view.parent as ViewGroup
        val index = parent.indexOfChild(view)
        parent.removeView(view)
        parent.addView(view, index)
        assertEquals(1, (0 until view.childCount).count { view.getChildAt(it) is TextureView })
        startVideo()
        assertEquals(3, view.state)
    }

    @Test
    fun pauseSeekReplayAndQualityActOnThePlayer() {
        val view = startVideo()
        idle(1_000)
        Util.pauseWithIsHidden(true)
        idle()
        // A hidden pause both pauses (state 4) and makes the view invisible.
        assertEquals(4, view.state)
        assertEquals(View.INVISIBLE, view.visibility)

        // Seeking while paused moves to 4000 ms but leaves the state paused.
        Util.videoFastForward(4000)
        idle()
        assertEquals(4000L, view.currentPosition)
        assertEquals(4, view.state)

        // A drag on the video seeks and resumes; later seeks that ask to play must still resume.
        view.onHorizontalDistance(0f, 0f)
        // A horizontal drag, even of zero distance, ends in a seek that resumes playback, back to
        // state 3.
        view.onGestureEnd()
        idle()
        assertEquals(3, view.state)
        Util.pauseWithIsHidden(false)
        // Replay after a pause that does not hide the view still ends playing, near the start
        // (under 1000 ms).
        Util.replay()
        idle()
        assertEquals(3, view.state)
        assertTrue(view.currentPosition < 1000)

        idle(2_000)
        val position = view.currentPosition
        // Switching quality to the second URL keeps playing from at least the position reached on
        // the first, which is 1000 ms or more after the 2000 ms idle.
        Util.changePlayerQuality(video2)
        idle()
        assertEquals(3, view.state)
        assertTrue(position >= 1000 && view.currentPosition >= position)
    }

    @Test
    fun timedAudioStopsAtItsNodesAndReportsItsEnd() {
        // Malformed JSON from the game is taken as no list, not thrown back across the bridge.
        Util.preloadRemoteAudio("{")
        Util.showGamesWithNodeInfo("{", 0, "m1")
        Util.initSoundWithTimeInfo("{", audio, "m2")
        // Nodes at 3 s and 1 s for "m2". Playback pauses at each node and reports it, and
        // resumeNativeSound continues to the next one.
        Util.initSoundWithTimeInfo("[\"3\",\"1\"]", audio, "m2")
        Util.playSoundSeekTime(0, audio)
        idle(2_000)
        val audioJs = { js.filter { it.contains(audio) } }
        assertEquals(listOf("window.continueGameCallBack(\"1\", \"$audio\", \"m2\")"), audioJs())

        Util.resumeNativeSound(audio)
        idle(3_000)
        // Resumed from the 1 s stop, 3000 ms more reaches the 3 s node.
        assertEquals("window.continueGameCallBack(\"3\", \"$audio\", \"m2\")", audioJs().last())

        Util.resumeNativeSound(audio)
        idle(3_000)
        // The last resume runs past the 5000 ms duration, so the finish callback is the last
        // script.
        assertEquals("window.playVoiceFinishCallback(\"$audio\", \"m2\")", audioJs().last())
    }

    @Test
    fun cameraModesSwitchTheLayout() {
        val root = main.requireView()
        val region = root.findViewById<View>(R.id.camera_region)
        val video = root.findViewById<View>(R.id.video_view)
        // Mode 1 shows the camera region at 30% of the screen width. For example, a 320 px wide
        // screen gives (320 * 0.3f).toInt() = 96.
        Util.showGamesWithNodeInfo("[\"1\"]", 1, "m3")
        idle()
        assertEquals(View.VISIBLE, region.visibility)
        assertEquals((root.resources.displayMetrics.widthPixels * 0.3f).toInt(), region.layoutParams.width)
        // Without the camera permission, the no-permission notice shows and the camera container
        // stays gone.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.camera_no_permission).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.camera_container).visibility)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // With the permission granted, CameraWithVideo swaps the sizes: the region takes
        // MATCH_PARENT (-1) and the video takes the 30% width.
        main.changeMode(MainFragment.Mode.CameraWithVideo)
        idle()
        assertEquals(-1, region.layoutParams.width)
        assertEquals((root.resources.displayMetrics.widthPixels * 0.3f).toInt(), video.layoutParams.width)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.camera_container).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.camera_no_permission).visibility)

        // Util.destroy hides the camera region again.
        Util.destroy()
        idle()
        assertEquals(View.GONE, region.visibility)
    }
}
