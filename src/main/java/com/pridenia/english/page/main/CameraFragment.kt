package com.pridenia.english.page.main

import android.Manifest
import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.pridenia.english.ext.checkPermission
import com.pridenia.english.main.R
import com.pridenia.english.page.base.BaseFragment
import timber.log.Timber
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CameraFragment : BaseFragment(R.layout.fragment_camera) {

    companion object {
        const val TAG_CAMERA = "com.pridenia.english.page.main.CameraFragment"

        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

        /**
         * Reuses a fragment already registered under TAG_CAMERA instead of adding a second one.
         */
        fun add(fm: FragmentManager, id: Int): CameraFragment {
            val existing = fm.findFragmentByTag(TAG_CAMERA) as? CameraFragment
            if(existing != null) return existing
            val fragment = CameraFragment()
            fm.beginTransaction().add(id, fragment, TAG_CAMERA).commit()
            return fragment
        }

        fun hasPermission(context: Context): Boolean {
                return context.checkPermission(REQUIRED_PERMISSIONS)
        }
    }

    private lateinit var vm: MainViewModel

    private var displayId: Int = -1
    private val displayManager: DisplayManager by lazy {
        requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    }
    private var lensFacing: Int = CameraSelector.LENS_FACING_FRONT

    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null

    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}

        override fun onDisplayRemoved(displayId: Int) {}

        // Only the display hosting the preview updates the capture rotation, and displayId stays
        // -1 until the posted lookup runs.
        override fun onDisplayChanged(displayId: Int) {
            view?.let { view ->
                if(displayId == this@CameraFragment.displayId) {
                    Timber.i("Rotation changed: ${view.display.rotation}")
                    imageCapture?.setTargetRotation(view.display.rotation)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shares MainViewModel with the parent fragment, and requireParentFragment throws if this
        // fragment is not a child.
        vm = ViewModelProvider(requireParentFragment()).get(MainViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        displayManager.registerDisplayListener(displayListener, null)

        vm.openCamera.observe(viewLifecycleOwner, Observer {
            // A missing value is ignored, so nothing happens until openCamera or closeCamera is
            // called on the view model.
            when(it) {
                true -> openCamera()
                false -> closeCamera()
                else -> { }
            }
        })

        view.findViewById<PreviewView>(R.id.preview_view).implementationMode =
            PreviewView.ImplementationMode.COMPATIBLE

        // Wait for the views to be properly laid out
        view.findViewById<PreviewView>(R.id.preview_view).post {
            // Keep track of the display in which this view is attached
            displayId = view.findViewById<PreviewView>(R.id.preview_view).display.displayId
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        displayManager.unregisterDisplayListener(displayListener)
    }

    fun openCamera() {
        if(!hasPermission(requireContext())) {
            Timber.e("openCamera: no permission")
            return
        }
        // The preview is shown before the bound check, so it becomes visible again even when the
        // camera is still bound.
        requireView().findViewById<PreviewView>(R.id.preview_view).visibility = View.VISIBLE
        if(cameraOpen) return
        setUpCamera()
    }

    fun closeCamera() {
        requireView().findViewById<PreviewView>(R.id.preview_view).visibility = View.GONE
        if(!cameraOpen) return
        // Dropping the provider makes the next open fetch it again through setUpCamera.
        cameraProvider?.run { unbindAll() }
        cameraProvider = null
        cameraOpen = false
    }

    /**
     * This only becomes true in the main-executor callback after binding succeeds.
     */
    private var cameraOpen = false
    private fun setUpCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main thread, which bindCameraUseCases needs for its view and
        // display access.
        cameraProviderFuture.addListener({
            // CameraProvider
            cameraProvider = cameraProviderFuture.get()
            if(cameraProvider == null) {
                cameraOpen = false
                return@addListener
            }

            // Build and bind the camera use cases
            try {
                bindCameraUseCases(cameraProvider!!)
                cameraOpen = true
            }
            catch (e: Exception) {
                // A failed bind leaves the flag false, so the next openCamera tries again.
                Timber.e(e, "bindCameraUseCases")
                cameraOpen = false
            }
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /** Declare and bind preview and capture use cases */
    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider) {

        // Get screen metrics used to setup camera for full screen resolution
        val metrics = DisplayMetrics().also { requireView().findViewById<PreviewView>(R.id.preview_view).display.getRealMetrics(it) }
        Timber.i("Screen metrics: ${metrics.widthPixels} x ${metrics.heightPixels}")

        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        Timber.i("Preview aspect ratio: $screenAspectRatio")

        // The rotation is read once at bind time; later changes reach only imageCapture, through
        // displayListener.
        val rotation = requireView().findViewById<PreviewView>(R.id.preview_view).display.rotation

        // CameraSelector
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()

        // Preview
        preview = Preview.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation
            .setTargetRotation(rotation)
            .build()

        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            // We request aspect ratio but no resolution to match preview config, but letting
            // CameraX optimize for whatever specific resolution best fits requested capture mode
            .setTargetAspectRatio(screenAspectRatio)
            // Set initial target rotation, we will have to call this again if rotation changes
            // during the lifecycle of this use case
            .setTargetRotation(rotation)
            .build()

        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        // A variable number of use-cases can be passed here -
        // camera provides access to CameraControl & CameraInfo
        camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)

        // The surface provider is attached after binding, and the preview shows nothing until it
        // is set.
        preview?.setSurfaceProvider(
            requireView().findViewById<PreviewView>(R.id.preview_view).surfaceProvider
        )
    }


    /**
     *  Detecting the most suitable ratio for dimensions provided in @params by counting absolute
     *  of preview ratio to one of the provided values.
     *
     *  @param width - preview width
     *  @param height - preview height
     *  @return suitable aspect ratio
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        // Using max over min makes the result the same in portrait and landscape. For 1080 x 2340
        // the ratio is 2.17, which is 0.83 from 4:3 and 0.39 from 16:9, so 16:9 is chosen. Ties go
        // to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

}
