/*
 * Checks that the user held by LocalDataSource is written through UserPrefs and read back by a new
 * LocalDataSource on new prefs objects. setUser is compare-and-set: it takes the instance
 * currently stored and the replacement, and returns false without writing when the first argument
 * is only an equal copy. forceSetUser writes without that check, and storing User.GUEST makes the
 * next instance return the GUEST object itself.
 */
package com.pridenia.english.data

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.domain.Gender
import com.pridenia.english.domain.Grade
import com.pridenia.english.domain.User
import com.pridenia.english.domain.UserType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocalDataSourceTest {
    /** A new LocalDataSource on new prefs objects, as at the next start of the app. */
    private fun restart() = RuntimeEnvironment.getApplication().let { LocalDataSource(UserPrefs(it), AppDataPrefs(it)) }

    @Test
    fun userSurvivesARestart() {
        val first = restart()
        // With nothing saved, the store hands back the GUEST singleton, so identity is checked
        // rather than equality.
        assertSame(User.GUEST, first.getUser())
        // Every field differs from GUEST, so any field that is not persisted breaks the equality
        // check after the restart.
        val user = User.GUEST.copy(key = "k1", expire = 1_900_000_000L, grade = Grade(3), gender = Gender(Gender.GIRL),
            userType = UserType(UserType.VIP), likeAmount = 7, cellphone = "13800000001", userId = 10001, isWeChatBound = true,
            avatarUrl = "a", city = "c", userName = "n", province = "p", shareCodeUrl = "s")
        assertFalse(first.setUser(first.getUser().copy(), user)) // compare-and-set wants the stored instance
        first.setUser(first.getUser(), user)
        // The restored user is rebuilt from prefs, so only equality holds here, not identity.
        assertEquals(user, restart().getUser())

        first.forceSetUser(User.GUEST)
        assertSame(User.GUEST, restart().getUser())
    }
}
