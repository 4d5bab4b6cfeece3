// Stand-in part: the scoring of the Lanvatia and SingSound engine stand-ins (no real speech recognition).
package com.lanvatia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in part: the scoring shared by the stand-ins for the Lanvatia engine (AIEngine) and the
 * SingSound engine (com.xs.SingSoundEngine), which are not available. It is no speech recogniser:
 * it scores 16 kHz mono PCM16 from its energy against the reference text. The text is split into
 * units (a Chinese character or a word), each expected to take UNIT_MS; the recording is split into
 * as many equal parts, and each unit scores the share of voiced 20 ms frames in its part.
 */
public final class PcmScorer {
    public static final int ERR_NO_SPEECH = 10001;
    public static final int ERR_UNSUPPORTED_TEXT = 42001;
    private static final int FRAME = 320;
    private static final double VOICED_RMS = 500;
    private static final double LOUD_RMS = 2000;
    private static final int UNIT_MS = 300;
    private static final Pattern UNIT = Pattern.compile("\\p{IsHan}|[\\p{L}\\p{N}'&&[^\\p{IsHan}]]+");

    private PcmScorer() {
    }

    /**
     * The result object: overall, wavetime (ms), fluency.overall, phn, tone and details[0].words
     * (chn_char + overall), or {"error":{"errID":N}} for a text without units or a recording
     * without voice.
     */
    public static JSONObject score(byte[] pcm, int length, String refText) throws JSONException {
        List<String> units = new ArrayList<>();
        Matcher m = UNIT.matcher(refText == null ? "" : refText);
        while (m.find()) units.add(m.group());
        int frames = length / 2 / FRAME, voiced = 0;
        boolean[] isVoiced = new boolean[frames];
        double voicedRms = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < FRAME; i++) {
                int o = (f * FRAME + i) * 2;
                double s = (short) ((pcm[o] & 0xff) | (pcm[o + 1] << 8));
                sum += s * s;
            }
            double rms = Math.sqrt(sum / FRAME);
            isVoiced[f] = rms >= VOICED_RMS;
            if (isVoiced[f]) {
                voiced++;
                voicedRms += rms;
            }
        }
        if (units.isEmpty()) return error(ERR_UNSUPPORTED_TEXT);
        if (voiced == 0) return error(ERR_NO_SPEECH);
        JSONArray words = new JSONArray();
        int phn = 0;
        for (int u = 0; u < units.size(); u++) {
            int from = frames * u / units.size(), to = frames * (u + 1) / units.size(), v = 0;
            for (int f = from; f < to; f++) if (isVoiced[f]) v++;
            int score = to > from ? Math.round(100f * v / (to - from)) : 0;
            phn += score;
            words.put(new JSONObject().put("chn_char", units.get(u)).put("overall", score));
        }
        phn = Math.round((float) phn / units.size());
        double voicedMs = voiced * 20.0, expectedMs = units.size() * UNIT_MS;
        int fluency = (int) Math.round(100 * Math.min(voicedMs, expectedMs) / Math.max(voicedMs, expectedMs));
        int tone = (int) Math.round(100 * Math.min(1, voicedRms / voiced / LOUD_RMS));
        int overall = (int) Math.round(0.5 * phn + 0.3 * fluency + 0.2 * tone);
        return new JSONObject().put("overall", overall).put("wavetime", length / 32)
                .put("fluency", new JSONObject().put("overall", fluency)).put("phn", phn).put("tone", tone)
                .put("details", new JSONArray().put(new JSONObject().put("words", words)));
    }

    private static JSONObject error(int errId) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("errID", errId));
    }
}
