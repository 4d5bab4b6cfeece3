/*
 * Turns a login reply into a domain User and saves it with localDataSource.forceSetUser. doExecute
 * wraps the write in Single.fromCallable, so nothing is stored until the Single is subscribed. The
 * Single then emits Unit, since storeUser returns nothing. Any exception thrown while building or
 * saving the User reaches the subscriber as an error instead of being thrown to the caller.
 */
package com.pridenia.english.usecase.user.internal

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.data.remote.internal.bean.UserInfo
import com.pridenia.english.domain.Gender
import com.pridenia.english.domain.Grade
import com.pridenia.english.domain.User
import com.pridenia.english.domain.UserType
import com.pridenia.english.usecase.BaseUseCase2

import io.reactivex.Single

class StoreUserWhenLoggedInUseCase(
    private val localDataSource: LocalDataSource,
    private val appDataPrefs: AppDataPrefs
) :
        BaseUseCase2<Pair<UserInfo.Response, String>, Any>() {

    override fun doExecute(params: Pair<UserInfo.Response, String>): Single<Any> {
        return Single.fromCallable {
            return@fromCallable storeUser(params)
        }
    }

    /**
     * Copies the reply's key and user fields into the User constructor by position, so reordering
     * the constructor's parameters silently misplaces values.
     */
    private fun storeUser(p: Pair<UserInfo.Response, String>) {
        // A null grade becomes Grade(10). The last seven arguments are fixed values that do not
        // come from the reply, so every login stores the same values for them.
        localDataSource.forceSetUser(
                User(
                        p.first.key,
                        p.first.user.avatar_url,
                        p.first.user.cellphone,
                        p.first.user.city,
                        p.first.user.days,
                        p.first.user.expire_time,
                        Gender(p.first.user.gender),
                        p.first.user.gid,
                        Grade(p.first.user.grade?.toInt() ?: 10),
                        p.first.user.nick_name,
                        p.first.user.child_nn,
                        p.first.user.number,
                        p.first.user.province,
                        p.first.user.staff_type,
                        UserType(p.first.user.vip_type),
                        p.first.user.age,
                        p.first.user.like_num,
                        p.first.user.medal_num,
                        p.first.user.all_recommend_num,
                        null,
                        1,
                        0L,
                        false,
                        "",
                        0L,
                        false
                )
        )
    }

    override fun getDiagnosticID(): String {
        return "StoreUserWhenLoggedInUseCase"
    }
}
