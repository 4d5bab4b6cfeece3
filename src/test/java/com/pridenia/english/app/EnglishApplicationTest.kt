/*
 * Checks under Robolectric that the manifest starts EnglishApplication and that Koin can build
 * every definition in its root scope. It also checks that BaseActivity passes dispatched system
 * window insets on to its onApplySystemWindowInsets hook. The first test resolves each root-scope
 * definition by primary type and qualifier, so any definition whose dependencies cannot be met
 * throws there. The second builds a small BaseActivity subclass that records the four values it
 * receives and compares them with those dispatched on its decor view.
 */
package com.pridenia.english.app

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.pridenia.english.page.base.BaseActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternal
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.reflect.KClass

@RunWith(RobolectricTestRunner::class)
class EnglishApplicationTest {

    @OptIn(KoinInternal::class)
    @Test
    fun startsFromTheManifestWithEveryDefinitionResolvable() {
        // Robolectric builds the application class named in the manifest, so this fails if the
        // manifest names another class.
        assertTrue(RuntimeEnvironment.getApplication() is EnglishApplication)
        val koin = GlobalContext.get()
        // The definition list is Koin internal API, hence the opt-in; resolving each entry creates
        // singletons now, so a missing dependency surfaces in this test rather than on first use.
        koin.scopeRegistry.rootScope._scopeDefinition.definitions.forEach {
            // primaryType is a KClass<*>; the cast only satisfies get's type parameter and checks
            // nothing at runtime.
            @Suppress("UNCHECKED_CAST")
            koin.get<Any>(it.primaryType as KClass<Any>, it.qualifier, null)
        }
    }

    class InsetsActivity : BaseActivity() {
        /**
         * Stays null until the hook runs, so a hook that never fires fails the array comparison.
         */
        var insets: IntArray? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // drawn under the status bar, as the app's screens are
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            setContentView(FrameLayout(this))
        }

        override fun onApplySystemWindowInsets(l: Int, t: Int, r: Int, b: Int) {
            insets = intArrayOf(l, t, r, b)
        }
    }

    @Test
    fun baseActivityHandsOnTheSystemWindowInsets() {
        val activity = Robolectric.buildActivity(InsetsActivity::class.java).setup().get()
        // Every side gets a different value, so a left/top/right/bottom mix-up would show in the
        // comparison.
        val insets = WindowInsetsCompat.Builder().setSystemWindowInsets(Insets.of(1, 72, 3, 4)).build()
        ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, insets)
        assertArrayEquals(intArrayOf(1, 72, 3, 4), activity.insets)
    }
}
