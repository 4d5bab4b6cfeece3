/*
 * Holds the current user and app data in memory, loading both from preferences once when
 * constructed and writing every accepted change back. setUser and setAppData are compare-and-set
 * updates: they return false unless the caller passes the value currently held, so an update built
 * from a stale copy is rejected. Writes for each kind of data run while holding the lock on its
 * preferences object, so the memory value and the stored fields change together. needLoggedIn
 * wraps Single-based work that must not run for a guest.
 */
package com.pridenia.english.data.local.internal

import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.internal.base.NotLoggedInException
import com.pridenia.english.domain.AppData
import com.pridenia.english.domain.Gender
import com.pridenia.english.domain.Grade
import com.pridenia.english.domain.User
import com.pridenia.english.domain.UserType
import com.pridenia.english.domain.isGuest
import hx.infrastructure.util.isEmpty
import io.reactivex.Single
import java.util.concurrent.atomic.AtomicReference

/**
 * 缓存管理
 */
class LocalDataSource(
        private val userPrefs: UserPrefs,

        private val appDataPrefs: AppDataPrefs
) {

    /**
     * Read from preferences only here; changes that other code makes to the preferences later are
     * not seen until a new instance is built.
     */
    private val atomicUser = AtomicReference(innerGetUser())

    private val atomicAppData = AtomicReference(innerGetInternalData())

    /**
     * 获取用户数据
     */
    fun getUser(): User {
        // The reference starts from innerGetUser and is only ever set to non-null users, so the
        // assertion holds.
        return atomicUser.get()!!
    }

    /**
     * 把用户数据设置到 atomicUser、userPrefs（相互同步）
     *
     * *慎用
     */
    fun forceSetUser(newValue: User) = synchronized(userPrefs) {
        // Unlike setUser, this skips the compare step and overwrites whatever value is held.
        atomicUser.set(newValue)
        // 内部数据同步
        // 使用事务
        innerSetUser(newValue)
    }

    /**
     * 获取内部数据
     */
    fun getAppData(): AppData {
        return atomicAppData.get()!!
    }

    /**
     * 设置全局内部数据
     */
    fun setAppData(oldValue: AppData, newValue: AppData): Boolean = synchronized(appDataPrefs) {
        // compareAndSet compares by reference, so oldValue must be the very instance that
        // getAppData returned. An equal copy built with the same fields fails and leaves the
        // preferences untouched.
        if (!atomicAppData.compareAndSet(oldValue, newValue)) return@synchronized false

        // 内部数据同步
        appDataPrefs.run {
            // Only these two fields are stored, matching the two that innerGetInternalData reads
            // back.
            hintTakePictureOnce = newValue.hintTakePictureOnce
            jsBundleVersion = newValue.jsBundleVersion
        }

        return@synchronized true
    }

    /**
     * 要求用户登陆后才能使用该业务
     */
    fun <T> needLoggedIn(ifLoggedIn: (User) -> Single<T>): Single<T> {
        val user = getUser()
        if (user.isGuest()) {
            // The failure is delivered through the returned Single, and ifLoggedIn is never called
            // for a guest.
            return Single.error(NotLoggedInException())
        }
        return ifLoggedIn(user)
    }

    /**
     * 设置全局用户数据
     */
    fun setUser(oldValue: User, newValue: User): Boolean = synchronized(userPrefs) {
        if (!atomicUser.compareAndSet(oldValue, newValue)) {
            return@synchronized false
        }

        // 内部数据同步
        // 使用事务
        innerSetUser(newValue)

        true
    }

    /**
     * 设置全局用户数据
     */
    private fun innerSetUser(newValue: User) = userPrefs.run {
        // Both callers already hold this lock, and the JVM monitor is reentrant, so taking it
        // again here does not block.
        synchronized(userPrefs) {
            key = newValue.key
            tokenExpire = newValue.expire
            age = newValue.age
            // A null optional text field is stored as an empty string, so the null is not kept
            // across a reload.
            avatarUrl = newValue.avatarUrl ?: ""
            cellphone = newValue.cellphone ?: ""
            city = newValue.city ?: ""
            days = newValue.days
            vipExpire = newValue.expireTime
            gender = newValue.gender.value
            gid = newValue.gid
            // Stored as the number's text; innerGetUser parses it with toInt and uses 10 when it
            // is empty.
            grade = newValue.grade.value.toString()
            childName = newValue.childName ?: ""
            userName = newValue.userName ?: ""
            number = newValue.number ?: ""
            province = newValue.province ?: ""
            likeAmount = newValue.likeAmount
            staffType = newValue.staffType
            vipType = newValue.userType.value

            medalAmount = newValue.medalAmount
            recommendAmount = newValue.recommendAmount
            codeUrl = newValue.shareCodeUrl ?: ""
            level = newValue.level
            currentLevelCourseId = newValue.currentLevelCourseId
            showReport = newValue.showReport
            birthday = newValue.birthday ?: ""
            userId = newValue.userId

            isWeChatBound = newValue.isWeChatBound

            commit()
        }
    }

    /**
     * 获取用户的数据
     */
    private fun innerGetUser(): User {
        userPrefs.run {
            // An empty stored key marks that nobody is logged in. Because innerSetUser writes the
            // key as given, a user saved with an empty key is also read back as the guest.
            if (key.isEmpty()) return User.GUEST
            return User(
                    key = key,
                    avatarUrl = avatarUrl,
                    cellphone = cellphone,
                    city = city,
                    days = days,
                    expireTime = vipExpire,
                    gender = Gender(gender),
                    gid = gid,
                    grade = Grade(if (grade.isEmpty()) 10 else grade.toInt()),
                    userName = userName,
                    childName = childName,
                    number = number,
                    province = province,
                    staffType = staffType,
                    userType = UserType(vipType),
                    age = age,
                    likeAmount = likeAmount,
                    medalAmount = medalAmount,
                    recommendAmount = recommendAmount,
                    shareCodeUrl = codeUrl,
                    level = level,
                    currentLevelCourseId = currentLevelCourseId,
                    showReport = showReport,
                    birthday = birthday,
                    userId = userId,

                    isWeChatBound = isWeChatBound,
                    expire = tokenExpire
            )
        }
    }

    /**
     * 获取内部的数据
     */
    private fun innerGetInternalData(): AppData {
        return AppData(
                jsBundleVersion = appDataPrefs.jsBundleVersion,
                hintTakePictureOnce = appDataPrefs.hintTakePictureOnce
        )
    }
}
