@file:JvmName("ChannelKt")

package com.pridenia.english.app

/**
 * The APK's channel name, as hx.infrastructure.app reads it.
 */
fun getChannel(): String = hx.infrastructure.app.channel

/**
 * The APK's channel id, as hx.infrastructure.app reads it.
 */
val channelId: Int get() = hx.infrastructure.app.channelId
