package com.privenix.speechevaluating

import org.robolectric.shadows.ShadowAudioRecord
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

/** The microphone of the speech tests: serves the samples, then blocks briefly and reads nothing. */
class Mic(samples: ShortArray) : ShadowAudioRecord.AudioRecordSource {
    private val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        .apply { asShortBuffer().put(samples) }.array()
    private var pos = 0
    @Volatile
    var drained = false

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        val n = minOf(sizeInBytes, bytes.size - pos)
        if (n == 0) drained = true.also { Thread.sleep(5) }
        System.arraycopy(bytes, pos, audioData, offsetInBytes, n)
        pos += n
        return n
    }

    companion object {
        /** ms of a 440 Hz tone at the given amplitude (0 = silence), 16 kHz. */
        fun tone(ms: Int, amplitude: Int) =
            ShortArray(ms * 16) { (amplitude * sin(2 * Math.PI * 440 * it / 16000)).toInt().toShort() }
    }
}
