/*
 * Hosts the lesson screen: one video player and one camera area, arranged in four layouts chosen
 * by Mode. Playback commands arrive as EventBus events on the main thread, and playback progress,
 * duration and completion go back out through the onVideo* functions. A Mode event goes into the
 * view model, and the view model's mode LiveData calls showMode, so the layout follows the stored
 * mode. The autoPause flag is shared by the lifecycle callbacks, the back-press dialog and
 * autoResume. Because every handler calls requireView(), events must only arrive between register
 * in onViewCreated and unregister in onDestroyView.
 */
package com.pridenia.english.page.main

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.pridenia.english.Util
import com.pridenia.english.cocos.ChangeVideoDefinitionEvent
import com.pridenia.english.cocos.onVideoComplete
import com.pridenia.english.cocos.onVideoPrepared
import com.pridenia.english.cocos.onVideoProgress
import com.pridenia.english.cocos.PauseVideoEvent
import com.pridenia.english.cocos.PlayVideoEvent
import com.pridenia.english.cocos.PrepareVideoEvent
import com.pridenia.english.cocos.ReplayVideoEvent
import com.pridenia.english.cocos.SeekVideoEvent
import com.pridenia.english.cocos.ShowType
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment
import com.pridenia.english.video.VideoPlayer
import com.pridenia.english.video.VideoPlayerView
import com.pridenia.english.widget.BaseDialog
import hx.infrastructure.facility.LogService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import timber.log.Timber

class MainFragment : BaseFragment(R.layout.fragment_main) {

    private val logService: LogService by inject()

    init {
        // The instance is handed to Util when it is constructed, before any view exists, so
        // callers reaching it through Util (such as destroyVideo) fail in requireView() until
        // onViewCreated has run.
        Util.setMainFragment(this)
    }


    /**
     * Scoped to this fragment in onCreate, so it holds the current mode and camera control across
     * view recreation.
     */
    private lateinit var vm: MainViewModel


    /**
     * 视频是否因页面暂停或返回键而被自动暂停.
     */
    private var autoPause: Boolean = false


    enum class Mode {
        //仅视频, 视频占满屏幕
        VideoOnly,

        //视频占满屏幕, 相机区域缩小并显示在前面
        VideoWithCamera,

        //相机区域占满屏幕, 视频缩小并显示在前面
        CameraWithVideo,

        //视频隐藏, 相机区域占满整个屏幕
        CameraOnly
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProvider(this)[MainViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Paired with unregister in onDestroyView. Every handler calls requireView(), so events
        // must arrive only while the view exists.
        EventBus.getDefault().register(this)

        // The player callbacks are attached once per view; progress goes out unchanged through
        // onVideoProgress.
        requireView().findViewById<VideoPlayerView>(R.id.video_view).apply {
            onProgress { position ->
                onVideoProgress(position)
            }

            onStateChanged { state ->
                //6: 播放完成
                if (state == VideoPlayer.completion) {
                    onVideoComplete()
                }
            }

            onError { what, extra ->
                Timber.e("video player error: $what, $extra")
            }

            onLoadingStart {
                // The loading overlay follows the player's buffering start and end.
                requireView().findViewById<RelativeLayout>(R.id.loading).visibility = View.VISIBLE
            }

            onLoadingEnd {
                requireView().findViewById<RelativeLayout>(R.id.loading).visibility = View.GONE
            }
        }

        // A null mode is skipped; every non-null value, including the one delivered after the view
        // is recreated, redraws the layout through showMode.
        vm.mode.observe(viewLifecycleOwner) { mode ->
            if (mode != null) {
                showMode(mode)
            }
        }

        // Places the camera child fragment inside camera_container, whose visibility
        // showCameraRegion switches by permission.
        CameraFragment.add(childFragmentManager, R.id.camera_container)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        //返回被拦截
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Playback is paused before the dialog opens, and the dialog is not cancelable, so
                // the video stays paused until one button is pressed.
                autoPause()

                BaseDialog(requireActivity())
                    .title("确定退出星星学堂吗？")
                    .cancelable(false)
                    .positiveText("确定")
                    .positiveListener { baseDialog, _ ->
                        baseDialog.dismiss()

                        requireActivity().finish()
                    }
                    .negativeListener { baseDialog, _ ->
                        baseDialog.dismiss()

                        // Resumes only if the pause above really paused a playing video.
                        autoResume()
                    }.show()
            }
        }
        // Registered with this fragment as owner, so the interception ends when the fragment's
        // lifecycle is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }


    override fun onResume() {
        super.onResume()

        autoResume()
    }

    override fun onPause() {
        super.onPause()

        autoPause()
    }


    override fun onStop() {

        // The camera is closed on every stop and again in onDestroy; showMode reopens it for any
        // mode other than VideoOnly.
        vm.closeCamera()

        super.onStop()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        vm.closeCamera()

        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun prepareVideo(prepareVideoEvent: PrepareVideoEvent) {
        requireView().findViewById<VideoPlayerView>(R.id.video_view).let { videoView ->
            videoView.visibility = View.VISIBLE
            videoView.setDataSource(prepareVideoEvent.url)
            // When preparation finishes, the player's duration is reported through
            // onVideoPrepared.
            videoView.onPrepared {
                videoView.duration.onVideoPrepared()
            }
            videoView.prepare()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playVideo(playVideoEvent: PlayVideoEvent) {
        requireView().findViewById<VideoPlayerView>(R.id.video_view).let { videoView ->

            videoView.visibility = View.VISIBLE
            // A finished video restarts from 0; otherwise a nonzero seekTo is scaled by 1000, so
            // seekTo 12 becomes seek(12000, true); seekTo 0 just calls start() from the current
            // position.
            if (videoView.isCompleted) {
                videoView.seek(0, true)
            } else if (playVideoEvent.seekTo != 0L) {
                videoView.seek(playVideoEvent.seekTo * 1000, true)
            } else {
                videoView.start()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun replayVideo(replayVideoEvent: ReplayVideoEvent) {
        requireView().findViewById<VideoPlayerView>(R.id.video_view).let { videoView ->

            videoView.visibility = View.VISIBLE
            // A player still in the initialized state has to be prepared before it can seek, so
            // the seek to 0 runs in the prepare callback. Any state outside the listed ones is
            // only logged, and nothing plays.
            when (videoView.state) {
                VideoPlayer.initialized -> videoView.prepare {
                    videoView.seek(0, true)
                }
                VideoPlayer.prepared,
                VideoPlayer.started,
                VideoPlayer.paused,
                VideoPlayer.stopped,
                VideoPlayer.completion
                -> {
                    videoView.seek(0, true)
                }
                else -> {
                    Timber.e("current state: ${videoView.state}")
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun pauseVideo(pauseVideoEvent: PauseVideoEvent) {

        requireView().findViewById<VideoPlayerView>(R.id.video_view).let { videoView ->

            if (videoView.isPlaying) {
                videoView.pause()
            }

            // INVISIBLE hides the player but keeps its layout space, unlike the GONE used by
            // CameraOnly.
            videoView.visibility = when ( pauseVideoEvent.hide) {
                true -> View.INVISIBLE
                else -> View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun seekVideo(seekVideoEvent: SeekVideoEvent) {
        requireView().findViewById<VideoPlayerView>(R.id.video_view).let { videoView ->

            videoView.visibility = View.VISIBLE

            // seekTo is passed through as it is, without the ×1000 that playVideo applies, and
            // playback continues only if it was already running.
            videoView.seek(seekVideoEvent.seekTo, videoView.isPlaying)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeVideoDefinition(changeVideoDefinitionEvent: ChangeVideoDefinitionEvent) {

        requireView().findViewById<VideoPlayerView>(R.id.video_view).let { videoView ->

            val pos = videoView.currentPosition
            val playing = videoView.isPlaying

            videoView.setDataSource(changeVideoDefinitionEvent.url)
            videoView.prepare {
                videoView.seek(pos, playing)
            }
        }
    }

    fun destroyVideo(type: ShowType): Util.VideoInfo {
        val videoView = requireView().findViewById<VideoPlayerView>(R.id.video_view)

        // The snapshot is taken at once, before the posted teardown, so the caller gets the
        // position and duration divided by 1000, for example 61500 becoming 61.
        val videoInfo = Util.VideoInfo(
            videoView.currentPosition / 1000,
            videoView.duration / 1000
        )
        if (type == ShowType.WithCamera) {

            // The quit time and the current camera permission are logged only for the WithCamera
            // type.
            logService.event(
                "en_interactive_with_teacher",
                mapOf(
                    "quit_time" to (videoView.currentPosition / 1000).toString(),
                    "camera_permission_result" to CameraFragment.hasPermission( requireContext()).toString()
                )
            )
        }

        // Stop, reset and the switch to VideoOnly are queued on the view's message queue, so they
        // run after this method has already returned videoInfo. The new mode is applied directly
        // and is not stored in the view model.
        videoView.post {
            videoView.stop()
            videoView.reset()

            //结束视频播放
            videoView.visibility = View.INVISIBLE

            showMode(Mode.VideoOnly)
        }

        return videoInfo
    }

    internal fun autoResume() {
        if (autoPause) {
            requireView().findViewById<VideoPlayerView>(R.id.video_view).start()

            autoPause = false
        }
    }

    internal fun autoPause() {
        requireView().findViewById<VideoPlayerView>(R.id.video_view).let { videoView ->
            if (videoView.isPlaying && !videoView.isCompleted) {
                autoPause = true
                videoView.pause()
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeMode(mode: Mode) {
        vm.setMode(mode)
    }

    internal fun showMode(mode: Mode) {
        Timber.i("setMode: $mode")

        //有大模型操作, 就要打开相机
        if (mode != Mode.VideoOnly) {
            vm.openCamera()
        }


        when (mode) {
            //仅显示视频. 相机区域不可见. 视频占满屏幕
            Mode.VideoOnly -> {
                requireView().findViewById<VideoPlayerView>(R.id.video_view)
                    .visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.camera_region)
                    .visibility = View.GONE

                //大模型不用变
                val layoutParams = requireView().findViewById<VideoPlayerView>(R.id.video_view).layoutParams
                // VideoOnly only makes the video full screen; the camera region keeps whatever
                // size it last had, but it is GONE.
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                requireView().findViewById<VideoPlayerView>(R.id.video_view).layoutParams =
                    layoutParams
            }

            //相机区域显示在前面并缩小, 视频占满屏幕
            Mode.VideoWithCamera -> {
                requireView().findViewById<VideoPlayerView>(R.id.video_view)
                    .visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.camera_region)
                    .visibility = View.VISIBLE

                // The camera region is raised first and the loading overlay last, so the overlay
                // stays above the small camera window.
                requireView().findViewById<FrameLayout>(R.id.camera_region).bringToFront()
                requireView().findViewById<RelativeLayout>(R.id.loading).bringToFront()

                full(requireView().findViewById<VideoPlayerView>(R.id.video_view))
                small(requireView().findViewById<FrameLayout>(R.id.camera_region))

                showCameraRegion()
            }

            //视频显示在前面并缩小, 相机区域占满屏幕
            Mode.CameraWithVideo -> {
                requireView().findViewById<VideoPlayerView>(R.id.video_view)
                    .visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.camera_region)
                    .visibility = View.VISIBLE


                // Here the small video is raised above the full-screen camera area, and again the
                // loading overlay is raised last.
                requireView().findViewById<VideoPlayerView>(R.id.video_view).bringToFront()
                requireView().findViewById<RelativeLayout>(R.id.loading).bringToFront()

                full(requireView().findViewById<FrameLayout>(R.id.camera_region))
                small(requireView().findViewById<VideoPlayerView>(R.id.video_view))

                showCameraRegion()

            }

            //视频隐藏, 大模型在前台,占满整个屏幕
            Mode.CameraOnly -> {
                // CameraOnly never shrinks the video, so showing it again through VideoOnly or
                // VideoWithCamera resets its size with full().
                requireView().findViewById<VideoPlayerView>(R.id.video_view)
                    .visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.camera_region)
                    .visibility = View.VISIBLE

                full(requireView().findViewById<FrameLayout>(R.id.camera_region))

                showCameraRegion()
            }
        }
    }

    private fun showCameraRegion() {
        // Permission is checked again on every mode change, so a permission granted later appears
        // the next time a mode is applied.
        when (CameraFragment.hasPermission(requireContext())) {
            true -> {
                requireView().findViewById<FrameLayout>(R.id.camera_container)
                    .visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.camera_no_permission)
                    .visibility = View.GONE
            }
            else -> {
                requireView().findViewById<ConstraintLayout>(R.id.camera_no_permission)
                    .visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.camera_container)
                    .visibility = View.GONE


                // Without permission the placeholder is shown and its image is loaded with Glide
                // into the same view it is bound to.
                Glide.with(requireView().findViewById<AppCompatImageView>(R.id.elephant))
                    .load(R.drawable.elephant)
                    .into(requireView().findViewById<AppCompatImageView>(R.id.elephant))
            }
        }

    }

    companion object {
        const val MAIN_FRAGMENT = "com.pridenia.english.page.main.MainFragment"

        private fun full(view: View) {
            view.apply {
                val layoutParams = view.layoutParams
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                // Assigning layoutParams again makes the view request a new layout, which applies
                // the changed size.
                this.layoutParams = layoutParams
            }
        }

        private const val ratio = 0.3f

        private fun small(view: View) {
            view.apply {
                val layoutParams = view.layoutParams
                // The size is a share of the whole display, not of the parent, so on a 1920×1080
                // display the window becomes 576×324 pixels.
                layoutParams.width = (resources.displayMetrics.widthPixels * ratio).toInt()
                layoutParams.height = (resources.displayMetrics.heightPixels * ratio).toInt()
                this.layoutParams = layoutParams
            }
        }
    }
}
