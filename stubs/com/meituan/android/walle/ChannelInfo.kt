// Stand-in for Meituan Walle's ChannelInfo (library not served): the channel written into the APK
// and its extra key/value pairs.
package com.meituan.android.walle

class ChannelInfo(val channel: String, val extraInfo: Map<String, String>)
