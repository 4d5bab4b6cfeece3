/*
 * Checks the update flow UpdateActivity runs. When the server reports a newer version, it shows
 * UpdateDialog, downloads the apk on confirm and starts an install intent. Without that setting,
 * it finishes with a toast and no dialog. The activity is started from the main fragment's
 * activity, read reflectively from Util's `fRef`, and an @After step clears FileProvider's static
 * root cache.
 */
package com.pridenia.english.page.update

import android.content.Intent
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.pridenia.english.Util
import com.pridenia.english.main.R
import com.pridenia.english.page.ScreensTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.ref.WeakReference

/** Issue 10: the update check against the version on the stand-in. */
class UpdateJobsTest : ScreensTest() {

    /** FileProvider keeps each authority's roots for the JVM; this test's app folders go with it. */
    @After
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    private fun check(): UpdateActivity {
        // As the settings screen does, from an activity: here the game's host.
        val main = (Util::class.java.getDeclaredField("fRef").apply { isAccessible = true }.get(null) as WeakReference<*>).get() as Fragment
        // Starting needs a live activity, so the fragment must still be attached here.
        UpdateActivity.start(main.requireActivity())
        return started(UpdateActivity::class.java)
    }

    @Test
    fun newerVersionShowsTheDialogDownloadsTheApkAndInstallsIt() {
        // Version name 9.9.9 with code 99 is set on the server; the test expects this to be
        // treated as newer and shown as "V9.9.9".
        server.setLatestVersion("9.9.9", 99)
        val activity = check()
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("V9.9.9", dialog.findViewById<TextView>(R.id.version).text)

        dialog.findViewById<TextView>(R.id.dialog_positive).performClick()
        // The activity finishes once the install is handed off, so finishing marks the end of the
        // download.
        waitFor { activity.isFinishing }
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // This MIME type is the one Android uses for apk installs; the data URI must point at a
        // `.apk` file.
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.data.toString().endsWith(".apk"))
    }

    @Test
    fun equalVersionSaysItIsTheLatest() {
        // No version is set on the server here, so the check ends with the toast and no
        // UpdateDialog.
        val activity = check()
        waitFor { activity.isFinishing }
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog() !is UpdateDialog)
    }
}
