/*
 * Holds one per-user setting: the advance reminder time period.
 */
package com.pridenia.english.domain

class UserConfig(
    // 提前提醒的时间段
    val remindingTime: Int
)
