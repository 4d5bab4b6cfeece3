/*
 * Tests the image-picking flow under Robolectric by driving a page that implements
 * ISelectImageDelegated. The page asks its SelectImageDelegate for an image, the main looper is
 * drained so the delegate can attach its fragment and launch an activity, and a result is then fed
 * back through the shadow activity. The tests check three outcomes: a picked document is copied
 * into the cache directory, and a photo lands in a cache file shared under a FileProvider
 * authority. A denied camera permission or a cancel reaches the error callback, and the fragment
 * tagged SelectImageFragment is gone afterwards.
 */
package hx.infrastructure.page

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import hx.infrastructure.page.SelectImageDelegate.Type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SelectImageFragmentTest {
    /**
     * setup() takes the activity to resumed, so fragments can be committed at once; JUnit creates
     * a new test object per method, so each test gets a fresh activity, directories aside.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The callbacks append here, and tests use single() so that a second or missing delivery
     * fails.
     */
    private val paths = mutableListOf<String>()
    private val errors = mutableListOf<Throwable>()

    private val delegated = object : SelectImageDelegate.ISelectImageDelegated {
        override fun getLifecycle(): Lifecycle = activity.lifecycle
        override val selectImageDelegate = SelectImageDelegate({ activity }, { activity }, this, true)
    }

    /**
     * Idling runs the posted fragment commit and launch; nextStartedActivityForResult is null if
     * nothing was started, so .intent then throws and the test fails.
     */
    private fun start(type: Type, page: SelectImageDelegate.ISelectImageDelegated = delegated): Intent {
        page.selectImage(type, { paths += it }, { errors += it })
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    /**
     * The activity routes the result to whichever fragment issued the request; idling again lets
     * the copy or callback posted back to the main thread finish before assertions run.
     */
    private fun answer(request: Intent, code: Int, data: Intent? = null) {
        shadowOf(activity).receiveResult(request, code, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A null lookup shows that the helper fragment was removed once it had reported.
     */
    private fun assertRemoved() = assertNull(activity.supportFragmentManager.findFragmentByTag("SelectImageFragment"))

    @Test
    fun pickedImageIsCopiedToALocalFile() {
        // The picked document is a three-byte file in filesDir, addressed by a file: URI placed as
        // the result data.
        val picked = File(activity.filesDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val request = start(Type.SelectImage)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)

        answer(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        // The returned path must lie under cacheDir and hold the same bytes, so the callback gets
        // a copy, not the source file.
        val copy = File(paths.single())
        assertTrue(copy.absolutePath.startsWith(activity.cacheDir.absolutePath))
        assertEquals(listOf<Byte>(1, 2, 3), copy.readBytes().toList())
        assertRemoved()
    }

    @Test
    fun photoIsTakenIntoAFileSharedThroughTheFileProvider() {
        // With CAMERA granted beforehand no permission request happens, so the capture intent is
        // the next started activity.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val request = start(Type.TakePhoto)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
        // The untyped getParcelableExtra is deprecated from API 33, hence the suppression.
        @Suppress("DEPRECATION")
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.pridenia.english.file.provider.hxx", output.authority)

        // A capture result carries no data, so the file path must come from the output URI chosen
        // before launch; its last segment equals the photo's name.
        answer(request, Activity.RESULT_OK)

        val photo = File(paths.single())
        assertEquals(output.lastPathSegment, photo.name)
        assertTrue(photo.absolutePath.startsWith(activity.cacheDir.absolutePath))
        assertRemoved()
    }

    @Test
    fun deniedPermissionAndCancelReportErrors() {
        // CAMERA is not granted here, so the call ends in a permission request, read back through
        // the shadow activity.
        delegated.selectImage(Type.TakePhoto, { paths += it }, { errors += it })
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if any other error type was reported first.
        val denied = errors.single() as SelectImageDelegate.PermissionDenyException
        assertEquals(listOf(SelectImageDelegate.PermissionResult(Manifest.permission.CAMERA, false)), denied.results.toList())
        assertRemoved()

        // errors already holds the denial, so last() picks the cancel.
        answer(start(Type.SelectImage), Activity.RESULT_CANCELED)
        assertEquals("Select image is cancelled", errors.last().message)
        assertTrue(paths.isEmpty())
    }

    @Test
    fun onlyTheRequestingPageGetsTheResult() {
        val otherGot = mutableListOf<String>()
        // This page records through onImageSelected rather than the callbacks passed to
        // selectImage, so any result wrongly routed to it shows up in otherGot.
        val other = object : SelectImageDelegate.ISelectImageDelegated {
            override fun getLifecycle(): Lifecycle = activity.lifecycle
            override val selectImageDelegate = SelectImageDelegate({ activity }, { activity }, this, true)
            override fun onImageSelected(type: Type, filePath: String) { otherGot += filePath }
        }
        // Both pages share one activity; the other page's request is settled by a cancel before
        // the default page's OK result arrives.
        answer(start(Type.SelectImage, other), Activity.RESULT_CANCELED)
        val picked = File(activity.filesDir, "picked.png").apply { writeBytes(byteArrayOf(1)) }
        answer(start(Type.SelectImage), Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        assertEquals(1, paths.size)
        assertTrue(otherGot.isEmpty())
    }
}
