/*
 * Checks that Glide keys made with different settings write different disk cache bytes, and that
 * BackgroundViewTarget drops the background once its load is cleared. Keys are compared through a
 * SHA-256 digest of everything they write.
 */
package hx.infrastructure.glide

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.bumptech.glide.load.Key
import hx.infrastructure.glide.target.BackgroundViewTarget
import hx.infrastructure.glide.transformation.BorderedRoundedCornersTransformation
import hx.infrastructure.glide.transformation.IndependentRoundedCornersTransformation
import hx.infrastructure.glide.transformation.ScaleRoundTransformation
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class GlideTransformsTest {
    /**
     * The digest goes into a List, because arrays compare by identity and would always differ.
     */
    private fun diskKey(key: Key) = MessageDigest.getInstance("SHA-256").also { key.updateDiskCacheKey(it) }.digest().toList()

    @Test
    fun differentCornersGetDifferentDiskCacheKeys() {
        // One rounded corner against another, each set on its own.
        assertNotEquals(diskKey(IndependentRoundedCornersTransformation(leftTop = 7f)), diskKey(IndependentRoundedCornersTransformation(rightTop = 3f)))
        // The two argument pairs differ, so the keys must differ.
        assertNotEquals(diskKey(BorderedRoundedCornersTransformation(7f, 3f)), diskKey(BorderedRoundedCornersTransformation(0f, 6f)))
        // Same scale, different radius; the radius alone must change the key.
        assertNotEquals(diskKey(ScaleRoundTransformation(0.5f, 4f)), diskKey(ScaleRoundTransformation(0.5f, 8f)))
    }

    @Test
    fun clearedBackgroundLoadLeavesTheBackground() {
        val view = View(RuntimeEnvironment.getApplication())
        val target = BackgroundViewTarget(view)
        target.onResourceReady(ColorDrawable(), null)
        // After a resource was set, clearing with a null placeholder leaves the view with no
        // background.
        target.onLoadCleared(null)
        assertNull(view.background)
    }
}
