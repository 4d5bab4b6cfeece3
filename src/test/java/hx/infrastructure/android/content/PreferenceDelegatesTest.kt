/*
 * Checks the two SharedPreferences delegate families. Plain properties write at once, under the
 * property name or an explicit key. Transactional properties queue their edits in a per-thread
 * queue, and reads ignore that queue until commit writes it out. Each holder class opens its own
 * preferences file, and the tests read that same file back directly.
 */
package hx.infrastructure.android.content

import android.content.Context
import android.content.SharedPreferences
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Queue

@RunWith(RobolectricTestRunner::class)
class PreferenceDelegatesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * count has no key, so it is stored as "count"; name is stored as "user_name".
     */
    private class Plain(context: Context) : SharedPreferencesHolder {
        override val sp: SharedPreferences = context.getSharedPreferences("plain", Context.MODE_PRIVATE)
        var count by SharedPreferencesHolderProperty.Int(default = 7)
        var name by SharedPreferencesHolderProperty.String("user_name")
    }

    private class Transactional(context: Context) : TransactionalSpHolder {
        override val sp: SharedPreferences = context.getSharedPreferences("tx", Context.MODE_PRIVATE)
        /**
         * Holds the pending edits for each thread; commit reads them from here.
         */
        override val modifyList = ThreadLocal<Queue<(SharedPreferences.Editor) -> Unit>>()
        var token by TransactionalSpProperty.String("token")
        var bound by TransactionalSpProperty.Boolean()
        var level by TransactionalSpProperty.Int(default = 3)
    }

    @Test
    fun plainDelegatesWriteAtOnceUnderKeyOrPropertyName() {
        val prefs = Plain(context)
        assertEquals(7, prefs.count)
        prefs.count = 2
        prefs.name = "Ann"
        val sp = context.getSharedPreferences("plain", Context.MODE_PRIVATE)
        assertEquals(2, sp.getInt("count", 0))
        assertEquals("Ann", sp.getString("user_name", null))
    }

    @Test
    fun transactionalDelegatesWriteOnlyOnCommit() {
        val prefs = Transactional(context)
        prefs.token = "t1"
        prefs.bound = true
        prefs.level = 5
        // Before commit, reads give the defaults and none of the three writes.
        assertEquals("", prefs.token)
        assertEquals(3, prefs.level)

        // Applies the queued edits in one go, after which reads return the written values.
        prefs.commit()
        assertEquals("t1", prefs.token)
        assertEquals(true, prefs.sp.getBoolean("bound", false))
        assertEquals(5, prefs.level)

        // The queue was drained: a second commit writes nothing again.
        prefs.sp.edit().putString("token", "other").commit()
        prefs.commit()
        assertEquals("other", prefs.token)
    }
}
