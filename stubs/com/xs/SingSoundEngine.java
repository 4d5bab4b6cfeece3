// Stand-in for the SingSound SDK's evaluation engine, which is not available.
package com.xs;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.constraint.ResultBody;
import com.lanvatia.PcmScorer;
import com.xs.impl.ResultListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the SingSound SDK's evaluation engine (the SDK is not available). create() reports
 * onReady from another thread. A session records 16 kHz mono PCM16 with AudioRecord on its own
 * thread (onBegin, onRecordingBuffer per chunk); after stop() it reports onRecordStop, writes the
 * recording as a WAV file at the given path, then onResult with {"result":{...}} scored by
 * PcmScorer from the audio (or {"errId","errStr"} without a coreType) and onEnd(code 0). A
 * recording error ends in onEnd(code -1, message). cancel() ends the session after onRecordStop.
 */
public class SingSoundEngine {
    private static final int SAMPLE_RATE = 16000;
    private final ResultListener listener;
    private volatile boolean recording, cancelled;
    private Thread thread;

    public SingSoundEngine(ResultListener listener) {
        this.listener = listener;
    }

    public void create() {
        new Thread(listener::onReady, "SingSoundEngine").start();
    }

    /** A session still running is stopped and finished first. */
    public synchronized void start(String coreType, String refText, String wavPath) throws InterruptedException {
        recording = false;
        if (thread != null) thread.join();
        recording = true;
        cancelled = false;
        thread = new Thread(() -> run(coreType, refText, wavPath), "SingSoundEngine");
        thread.start();
    }

    public void stop() {
        recording = false;
    }

    public void cancel() {
        cancelled = true;
        recording = false;
    }

    private void run(String coreType, String refText, String wavPath) {
        AudioRecord record = null;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) throw new IOException("AudioRecord not initialized");
            record.startRecording();
            listener.onBegin();
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] buffer = new byte[size];
            while (recording) {
                int read = record.read(buffer, 0, size);
                if (read < 0) throw new IOException("AudioRecord.read failed: " + read);
                if (read > 0) {
                    pcm.write(buffer, 0, read);
                    listener.onRecordingBuffer(buffer, read);
                }
            }
            record.stop();
            listener.onRecordStop();
            if (cancelled) return;
            writeWav(wavPath, pcm);
            JSONObject json = coreType == null || coreType.isEmpty()
                    ? new JSONObject().put("errId", 40001).put("errStr", "no coreType")
                    : new JSONObject().put("result", PcmScorer.score(pcm.toByteArray(), pcm.size(), refText));
            listener.onResult(json);
            listener.onEnd(new ResultBody(0, "OK"));
        } catch (Exception e) {
            recording = false;
            listener.onEnd(new ResultBody(-1, String.valueOf(e.getMessage())));
        } finally {
            if (record != null) record.release();
        }
    }

    private static void writeWav(String path, ByteArrayOutputStream pcm) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".getBytes()).putInt(36 + pcm.size()).put("WAVEfmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.size()).array());
            pcm.writeTo(out);
        }
    }
}
