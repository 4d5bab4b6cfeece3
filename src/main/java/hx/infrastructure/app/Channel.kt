/*
 * Reads the channel name and numeric id from the package through Walle and caches both; reading
 * channelId triggers that lookup when nothing is cached.
 */
package hx.infrastructure.app

import com.meituan.android.walle.WalleChannelReader

/**
 * 渠道
 */
private var cachedChannel = ""

/**
 * 渠道Id
 */
private var cachedChannelId = 0

/**
 * 默认渠道Id
 */
var defaultChannel = 0

/**
 * 获取渠道
 */
val channel: String get() {
	// The cache is used only when the id is also nonzero, so a channel without an id is read again
	// on every access.
	if (cachedChannel.isNotEmpty() && cachedChannelId != 0) {
		return cachedChannel
	}
	val channelInfo = WalleChannelReader.getChannelInfo(application)
	if (channelInfo != null) {
		cachedChannel = channelInfo.channel
		cachedChannelId = runCatching {
			channelInfo.extraInfo["id"]?.toInt() ?: defaultChannel
		}.getOrElse {
			defaultChannel
		}
	}
	return cachedChannel.ifEmpty { "app" }
}

/**
 * 获取渠道Id
 */
val channelId: Int get() {
	if (cachedChannelId != 0) {
		return cachedChannelId
	}
	@Suppress("UNUSED_EXPRESSION")
	channel
	return if (cachedChannelId == 0) defaultChannel else cachedChannelId
}
