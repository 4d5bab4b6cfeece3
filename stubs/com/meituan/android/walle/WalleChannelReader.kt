// Stand-in for Meituan Walle's WalleChannelReader (library not served). Reads the channel JSON that
// the packer writes under its id into the APK Signing Block of the installed APK; an APK without
// that block (e.g. under Robolectric) gives null.
package com.meituan.android.walle

import android.content.Context
import org.json.JSONObject
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

object WalleChannelReader {
    private const val CHANNEL_BLOCK_ID = 0x71777777
    private const val CHANNEL_KEY = "channel"

    @JvmStatic
    fun getChannelInfo(context: Context): ChannelInfo? = runCatching {
        val json = JSONObject(readChannelBlock(context.applicationInfo.sourceDir) ?: return null)
        val extra = json.keys().asSequence().filter { it != CHANNEL_KEY }.associateWith { json.getString(it) }
        ChannelInfo(json.getString(CHANNEL_KEY), extra)
    }.getOrNull()

    @JvmStatic
    private fun readChannelBlock(apkPath: String): String? = RandomAccessFile(apkPath, "r").use { f ->
        // End of central directory: signature 0x06054b50, followed by a comment of up to 64 KiB.
        val tailSize = minOf(f.length(), 22L + 0xFFFF).toInt()
        val tail = ByteArray(tailSize).also { f.seek(f.length() - tailSize); f.readFully(it) }
        val tb = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN)
        val eocd = (tailSize - 22 downTo 0).firstOrNull { tb.getInt(it) == 0x06054b50 } ?: return null
        val cdOffset = tb.getInt(eocd + 16).toLong() and 0xFFFFFFFFL
        if (cdOffset < 32) return null
        // The signing block ends just before the central directory with its size and magic.
        val footer = ByteArray(24).also { f.seek(cdOffset - 24); f.readFully(it) }
        if (String(footer, 8, 16, Charsets.US_ASCII) != "APK Sig Block 42") return null
        val size = ByteBuffer.wrap(footer).order(ByteOrder.LITTLE_ENDIAN).getLong(0)
        if (size < 24 || size > cdOffset - 8) return null
        val pairs = ByteArray((size - 24).toInt()).also { f.seek(cdOffset - size); f.readFully(it) }
        val pb = ByteBuffer.wrap(pairs).order(ByteOrder.LITTLE_ENDIAN)
        while (pb.remaining() >= 12) {
            val len = pb.getLong()
            if (len < 4 || len > pb.remaining()) return null
            val id = pb.getInt()
            val value = ByteArray((len - 4).toInt()).also { pb.get(it) }
            if (id == CHANNEL_BLOCK_ID) return String(value, Charsets.UTF_8)
        }
        null
    }
}
