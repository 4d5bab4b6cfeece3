package com.privenix.speechevaluating.core.lanvatia.record

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.privenix.speechevaluating.exception.RecordAudioException
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records 16 kHz mono PCM16 from the microphone into a WAV file at the given path, on its own
 * thread; the callbacks run on that thread: onStarted, onData for each chunk, then onStopped (or
 * onError).
 */
class AIRecorder {

    interface Callback {
        fun onStarted()
        fun onData(data: ByteArray, length: Int)
        fun onError(e: RecordAudioException?)
        fun onStopped()
    }

    @Volatile
    private var recording = false
    private var thread: Thread? = null

    /**
     * A recording still running is stopped and finished first.
     */
    @Synchronized
    fun start(path: String?, callback: Callback) {
        recording = false
        thread?.join()
        recording = true
        thread = Thread({ record(path, callback) }, "AIRecorder").apply { start() }
    }

    /**
     * Returns at once; onStopped follows on the recording thread.
     */
    fun stop() {
        recording = false
    }

    private fun record(path: String?, callback: Callback) {
        var audioRecord: AudioRecord? = null
        try {
            val file = File(path ?: throw IOException("no output path"))
            file.parentFile?.mkdirs()
            val size = maxOf(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), SAMPLE_RATE / 10 * 2)
            audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, size)
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) throw IOException("AudioRecord not initialized")
            RandomAccessFile(file, "rw").use { out ->
                out.setLength(0)
                out.write(wavHeader(0))
                audioRecord.startRecording()
                callback.onStarted()
                val buffer = ByteArray(size)
                var total = 0
                while (recording) {
                    val read = audioRecord.read(buffer, 0, buffer.size)
                    if (read < 0) throw IOException("AudioRecord.read failed: $read")
                    if (read > 0) {
                        out.write(buffer, 0, read)
                        total += read
                        callback.onData(buffer, read)
                    }
                }
                audioRecord.stop()
                out.seek(0)
                out.write(wavHeader(total))
            }
            callback.onStopped()
        } catch (e: Exception) {
            recording = false
            callback.onError(RecordAudioException(e.message, e))
        } finally {
            audioRecord?.release()
        }
    }

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT

        /** 44-byte header of a PCM16 mono WAV holding dataSize bytes of samples. */
        private fun wavHeader(dataSize: Int): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataSize).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(dataSize)
            .array()
    }
}
