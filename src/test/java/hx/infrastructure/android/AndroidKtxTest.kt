/*
 * Exercises the hx Android extension helpers on a Robolectric FragmentActivity that is created and
 * started for each test. The helpers covered are the status-bar inset helpers, pxToDp, the
 * gradient background helpers, LiveEventBus observer removal, setTextSuspend and ensureLifecycle.
 * Work the helpers post to the main looper or to pre-draw runs only when the test drives it by
 * hand: it idles the looper, dispatches pre-draw or resumes the controller.
 */
package hx.infrastructure.android

import android.graphics.Color
import android.graphics.Insets
import android.graphics.LinearGradient
import android.graphics.drawable.ShapeDrawable
import android.os.Looper
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import hx.infrastructure.android.app.adjustContentMarginWithStatusBarHeight
import hx.infrastructure.android.app.adjustContentMarginWithStatusBarHeightWithoutConsumed
import hx.infrastructure.android.app.adjustContentPaddingWithStatusBarHeight
import hx.infrastructure.android.app.adjustContentPaddingWithStatusBarHeightWithoutConsumed
import hx.infrastructure.android.content.pxToDp
import hx.infrastructure.android.graphics.postSetRoundGradientDrawable
import hx.infrastructure.android.graphics.postSetRoundGradientDrawableVertical
import hx.infrastructure.android.lifecycle.LiveEventBus
import hx.infrastructure.android.lifecycle.ensureLifecycle
import hx.infrastructure.android.widget.setTextSuspend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import kotlin.concurrent.thread

/**
 * WindowInsets.Builder.setSystemWindowInsets is deprecated on newer Android APIs.
 */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class AndroidKtxTest {
    private data class Ping(val n: Int) : LiveEventBus.Event

    /**
     * The controller is kept so a test can resume the activity later.
     */
    private val controller = Robolectric.buildActivity(FragmentActivity::class.java).create().start()
    private val activity: FragmentActivity = controller.get()

    @Test
    fun statusBarInsetIsAddedOnceHoweverOftenDispatched() {
        // The status bar inset is 24 px at the top.
        val insets = WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 0)).build()
        // Every view starts with a top padding of 8 and a top margin of 8, one view for each
        // helper.
        val views = List(4) {
            View(activity).apply {
                setPadding(0, 8, 0, 0)
                layoutParams = ViewGroup.MarginLayoutParams(1, 1).apply { topMargin = 8 }
            }
        }
        activity.adjustContentPaddingWithStatusBarHeight(views[0])
        activity.adjustContentPaddingWithStatusBarHeightWithoutConsumed(views[1])
        activity.adjustContentMarginWithStatusBarHeight(views[2])
        activity.adjustContentMarginWithStatusBarHeightWithoutConsumed(views[3])
        // Each view receives the same insets twice.
        repeat(2) { views.forEach { it.dispatchApplyWindowInsets(insets) } }
        val margins = views.drop(2).map { (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin }
        // 8 + 24 = 32 for every view, so the second dispatch added nothing, with and without
        // consuming the insets.
        assertEquals(listOf(32, 32, 32, 32), views.take(2).map { it.paddingTop } + margins)
    }

    @Test
    fun pxToDpAndGradientsCoverTheView() {
        // 2 × density px converts back to exactly 2 dp.
        assertEquals(2f, activity.resources.run { pxToDp(2 * displayMetrics.density) }, 0f)
        // layout gives the view its 200 × 50 size before the helper runs.
        val across = View(activity).apply { layout(0, 0, 200, 50); postSetRoundGradientDrawable(Color.RED, Color.BLUE, 4f) }
        val down = View(activity).apply { layout(0, 0, 200, 50); postSetRoundGradientDrawableVertical(Color.RED, Color.BLUE, 4f) }
        fun end(view: View): List<Float> {
            // Runs the pre-draw listeners, where the background is checked once they have
            // finished.
            view.viewTreeObserver.dispatchOnPreDraw()
            val shader = (view.background as ShapeDrawable).paint.shader
            // Reads the gradient's end point (x1, y1) from private LinearGradient fields by
            // reflection.
            return listOf("mX1", "mY1").map { LinearGradient::class.java.getDeclaredField(it).apply { isAccessible = true }.getFloat(shader) }
        }
        // The horizontal gradient ends at (200, 0), the view's right edge; the vertical one ends
        // at (0, 50), its bottom.
        assertEquals(listOf(200f, 0f, 0f, 50f), end(across) + end(down))
    }

    @Test
    fun nonStickyObserverWhileAnEventIsHeldCanBeRemoved() {
        val bus = LiveEventBus.with(Ping::class)
        // Ping(1) is emitted before anyone observes, and the non-sticky observer below must not
        // get it.
        LiveEventBus.emit(Ping(1))
        val got = mutableListOf<Int>()
        val observer = object : LiveEventBus.EventObserver<Ping>() {
            override fun onEvent(event: Ping) { got += event.n }
        }
        val other = Robolectric.buildActivity(FragmentActivity::class.java).create().start().get()
        bus.observe(activity, false, observer)
        bus.observe(other) { got += it.n * 10 }
        // Removal by owner drops the lambda observer before any event reaches it, so no value
        // times 10 appears.
        bus.removeObserver(other)
        LiveEventBus.emit(Ping(2))
        // Removing the observer object after Ping(2) keeps Ping(3) from reaching anyone, leaving
        // only [2].
        bus.removeObserver(observer)
        LiveEventBus.emit(Ping(3))
        assertEquals(listOf(2), got)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy Paint never matches a precomputed text's params
    fun setTextSuspendPrecomputesOffTheCallersThread() {
        val view = AppCompatTextView(activity)
        var worker: Thread? = null
        // The block records which thread builds the text before returning it as a SpannableString.
        runBlocking { view.setTextSuspend("hi") { worker = Thread.currentThread(); SpannableString(this) } }
        assertNotSame(Thread.currentThread(), worker)
        assertEquals("hi", view.text.toString())
    }

    @Test
    fun ensureLifecycleFromAWorkerThreadRunsOnTheNextResume() {
        var ran = 0
        var error: Throwable? = null
        // Exceptions are caught into error because a throw on another thread would not fail the
        // test.
        thread { try { activity.ensureLifecycle("key") { ran++ } } catch (e: Throwable) { error = e } }.join()
        // Idling the looper runs whatever the call posted to the main thread; the block still
        // waits for the resume below.
        shadowOf(Looper.getMainLooper()).idle()
        controller.resume()
        assertNull(error)
        // Exactly one run, after the resume.
        assertEquals(1, ran)
    }
}
