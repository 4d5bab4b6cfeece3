/*
 * Holds a signed-in user's profile, account and progress fields as one immutable value. A shared
 * GUEST instance stands for the absent user. The nullable isGuest() extension decides guest status
 * from that instance, from a null reference or from a blank key, so callers can pass a User?
 * straight in.
 */
package com.pridenia.english.domain

data class User(
    val key: String,
    val avatarUrl: String?,
    val cellphone: String?,
    val city: String?,
    val days: Int,
    val expireTime: Long,
    val gender: Gender,
    val gid: Long,
    val grade: Grade,
    val userName: String?,
    val childName: String?,// 孩子名
    val number: String?,
    val province: String?,
    val staffType: Int,
    val userType: UserType,
    val age: Int,
    val likeAmount: Int,
    val medalAmount: Int,
    val recommendAmount: Int,
    val shareCodeUrl: String?,
    val level: Int,
    val currentLevelCourseId: Long,
    val showReport: Boolean,
    val birthday: String?,
    val userId: Long,
    val isWeChatBound: Boolean,
    val expire: Long = 0L, // token expiry
) {
    companion object {    
        /**
         * Placeholder user with an empty key, so isGuest() is true for it. Grade 10 displays as
         * "其他", and the user type is set to VIP, so GUEST.userType.isVip() returns true. The
         * expire field is left at its default of 0.
         */
        val GUEST =
            User(
                key = "",
                avatarUrl = null,
                cellphone = null,
                city = null,
                days = 0,
                expireTime = 0,
                gender = Gender(Gender.UNKNOWN),
                gid = 0,
                grade = Grade(10),
                userName = null,
                childName = "",
                number = "",
                province = null,
                staffType = 0,
                userType = UserType(UserType.VIP),
                age = 0,
                likeAmount = 0,
                medalAmount = 0,
                recommendAmount = 0,
                shareCodeUrl = null,
                level = 1,
                currentLevelCourseId = 0L,
                showReport = false,
                birthday = "",
                userId = 0,
                isWeChatBound = false
            )
    }

}

fun User?.isGuest(): Boolean {
    // Any user whose key is empty counts as a guest, even when its other fields are filled in.
    return this == null || this === User.GUEST || this.key.isEmpty()
}
