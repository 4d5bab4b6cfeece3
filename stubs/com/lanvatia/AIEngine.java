// Stand-in for the Lanvatia AIEngine SDK (native engine + cloud scoring), which is not available.
package com.lanvatia;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the Lanvatia AIEngine SDK (a native library scoring on the vendor's cloud), which is
 * not available. Same calls: an engine handle from aiengine_new, a session per aiengine_start, the
 * fed PCM collected, and on aiengine_stop one JSON message to the session's callback on another
 * thread: {"tokenId","result":{...}} scored by PcmScorer from the fed audio, or
 * {"errId","errStr"} when the start parameters name no coreType. Calls on a 0 or deleted handle
 * are ignored and return -1.
 */
public class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    private static final class Session {
        String token, refText, coreType;
        aiengine_callback callback;
        final ByteArrayOutputStream pcm = new ByteArrayOutputStream();
    }

    /** Handle → the engine's current session (an empty holder while none runs). */
    private static final Map<Long, Session[]> engines = new ConcurrentHashMap<>();
    private static final AtomicLong nextHandle = new AtomicLong(1);

    /** A new engine handle, or 0 when cfg is no JSON or its provision file does not exist. */
    public static long aiengine_new(String cfg, Object context) {
        try {
            if (!new File(new JSONObject(cfg).getString("provision")).isFile()) return 0;
        } catch (Exception e) {
            return 0;
        }
        long handle = nextHandle.getAndIncrement();
        engines.put(handle, new Session[1]);
        return handle;
    }

    /** Starts a session; its token id is written into id (up to 64 bytes). */
    public static int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback, Object context) {
        Session[] holder = engines.get(engine);
        if (holder == null) return -1;
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.callback = callback;
        try {
            JSONObject request = new JSONObject(param).getJSONObject("request");
            session.coreType = request.optString("coreType");
            session.refText = request.optString("refText");
        } catch (Exception e) {
            session.coreType = "";
        }
        byte[] token = session.token.getBytes(StandardCharsets.US_ASCII);
        if (id != null) System.arraycopy(token, 0, id, 0, Math.min(token.length, id.length));
        synchronized (holder) {
            holder[0] = session;
        }
        return 0;
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        Session[] holder = engines.get(engine);
        if (holder == null) return -1;
        synchronized (holder) {
            if (holder[0] == null) return -1;
            holder[0].pcm.write(data, 0, size);
        }
        return 0;
    }

    public static int aiengine_stop(long engine) {
        Session[] holder = engines.get(engine);
        if (holder == null) return -1;
        final Session session;
        synchronized (holder) {
            session = holder[0];
            holder[0] = null;
        }
        if (session == null) return -1;
        new Thread(() -> deliver(session), "AIEngine").start();
        return 0;
    }

    public static int aiengine_delete(long engine) {
        return engines.remove(engine) == null ? -1 : 0;
    }

    private static void deliver(Session session) {
        try {
            JSONObject message = new JSONObject().put("tokenId", session.token);
            if (session.coreType.isEmpty()) {
                message.put("errId", 40001).put("errStr", "no coreType in request");
            } else {
                byte[] pcm = session.pcm.toByteArray();
                message.put("refText", session.refText).put("result", PcmScorer.score(pcm, pcm.length, session.refText));
            }
            byte[] data = message.toString().getBytes(StandardCharsets.UTF_8);
            if (session.callback != null)
                session.callback.run(session.token.getBytes(StandardCharsets.US_ASCII), AIENGINE_MESSAGE_TYPE_JSON, data, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
