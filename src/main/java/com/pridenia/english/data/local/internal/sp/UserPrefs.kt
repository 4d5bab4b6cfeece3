/*
 * Keeps the signed-in user's account and profile data in a private SharedPreferences file, with
 * one delegated property per stored key. Each property reads and writes through a
 * TransactionalSpProperty bound to this holder's sp and modifyList. The same values are also
 * exposed through DiagnosticUserInfoProvider, so diagnostics can read the user id and name without
 * knowing about preferences.
 */
package com.pridenia.english.data.local.internal.sp

import android.content.Context
import android.content.SharedPreferences

import com.pridenia.english.usecase.DiagnosticUserInfoProvider

import hx.infrastructure.android.content.TransactionalSpHolder
import hx.infrastructure.android.content.TransactionalSpProperty

import java.util.Queue

class UserPrefs(context: Context) : TransactionalSpHolder, DiagnosticUserInfoProvider {

    companion object {
        private const val name = "share_data"
    }

    /**
     * Changing the file name would make the app read a different file, so values saved under the
     * old name would no longer be visible.
     */
    override val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    /**
     * Being ThreadLocal, each thread holds its own queue of pending editor actions, so queued
     * edits on one thread are not mixed with another's.
     */
    override val modifyList = ThreadLocal<Queue<(SharedPreferences.Editor) -> Unit>>()

    /**
     * The string passed to each delegate is the stored key; renaming a property is harmless, but
     * changing a key string leaves earlier saved values unread.
     */
    var tokenExpire         by TransactionalSpProperty.Long("expire")
    var key                 by TransactionalSpProperty.String("key")

    var avatarUrl           by TransactionalSpProperty.String("avatar_url")
    var childName           by TransactionalSpProperty.String("child_nn")
    var city                by TransactionalSpProperty.String("city")
    var cellphone           by TransactionalSpProperty.String("cellphone")
    var days                by TransactionalSpProperty.Int("activeDays")
    var gender              by TransactionalSpProperty.Int("gender")
    var province            by TransactionalSpProperty.String("province")
    var number              by TransactionalSpProperty.String("number")
    var staffType           by TransactionalSpProperty.Int("staff_type")
    var vipType             by TransactionalSpProperty.Int("vip_type")
    var userName            by TransactionalSpProperty.String("name")
    var vipExpire           by TransactionalSpProperty.Long("expire_time")

    var age                    by TransactionalSpProperty.Int("age")
    var birthday               by TransactionalSpProperty.String("birthday")
    var userId                 by TransactionalSpProperty.Long("userId")
    var gid                    by TransactionalSpProperty.Long("gid")
    var recommendAmount        by TransactionalSpProperty.Int("all_recommend_num")
    var likeAmount             by TransactionalSpProperty.Int("like_num")
    var medalAmount            by TransactionalSpProperty.Int("medal_num")
    var codeUrl                by TransactionalSpProperty.String("code_url")
    /**
     * Unlike the other properties here, grade supplies "10" as its default value.
     */
    var grade                  by TransactionalSpProperty.String("grade", "10")
    var level                  by TransactionalSpProperty.Int("level")
    var currentLevelCourseId   by TransactionalSpProperty.Long("currentLevelCourseId")
    var showReport             by TransactionalSpProperty.Boolean("showReport")
    var isWeChatBound          by TransactionalSpProperty.Boolean("isWeChatBound")

    /**
     * Diagnostics report gid, not userId, as the user id.
     */
    override val diagnosticUID: Long get() = gid

    override val diagnosticUserName: String get() = userName
}
