/*
 * Verifies that a RoundedCornerViewWrapper with a 10 px radius, drawn by the native graphics mode
 * into a 40×40 bitmap while SDK_INT reads 27, leaves its corner transparent and its centre red.
 */
package hx.infrastructure.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.view.View
import hx.infrastructure.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RoundedCornerViewWrapperTest {
    @Test
    fun cornersAreClearedBelowApi28() {
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static final field, so only reflection can lower it; the finally block
        // restores it so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.O_MR1)
        try {
            assertCornersCleared()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    private fun assertCornersCleared() {
        // The radius comes through an attribute set, as it would when inflated from XML.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.rcvw_radius, "10px").build()
        val wrapper = RoundedCornerViewWrapper(RuntimeEnvironment.getApplication(), attrs)
        wrapper.setBackgroundColor(Color.RED)
        // EXACTLY 40 fixes the size; measure and layout must run before draw so the view has
        // bounds.
        val spec = View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY)
        wrapper.measure(spec, spec)
        wrapper.layout(0, 0, 40, 40)
        val bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)
        wrapper.draw(Canvas(bitmap))
        // Pixel (0,0) lies outside the 10 px arc, so its alpha is 0; (20,20) sits far from every
        // corner, so it keeps the opaque red background.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
        assertEquals(Color.RED, bitmap.getPixel(20, 20))
    }
}
