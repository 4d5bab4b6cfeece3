// Stand-in for the app's backend: the files it serves by path (seed pages and remote JSON, the
// placeholder images of the seed, uploads, feedback photos, rendered posters, the update APK) and
// the poster drawing (java.awt, headless).
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class FileStore {
    static final class Entry {
        final String contentType;
        final byte[] data;

        Entry(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private final Map<String, Entry> files = new HashMap<>();
    private int counter;

    synchronized Entry get(String path) {
        return files.get(path);
    }

    synchronized void put(String path, String contentType, byte[] data) {
        files.put(path, new Entry(contentType != null ? contentType : typeOf(path), data));
    }

    /** Stores bytes under a new path /uploads/<folder>/<n>/<name> and returns that path. */
    synchronized String store(String folder, String fileName, byte[] data) {
        String name = fileName == null ? "file" : fileName.substring(fileName.lastIndexOf('/') + 1);
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty()) name = "file";
        String path = "/uploads/" + folder + "/" + (++counter) + "/" + name;
        put(path, null, data);
        return path;
    }

    /** The stored file that a URL names (by its path, as every host the app names is routed here). */
    Entry resolve(String url) {
        if (url == null || url.isEmpty()) return null;
        try {
            String path = url.startsWith("/") ? url : new URI(url).getPath();
            return path == null ? null : get(path);
        } catch (Exception e) {
            return null;
        }
    }

    void seed(JsonObject seed) {
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            JsonElement v = e.getValue();
            String text = v.isJsonPrimitive() ? v.getAsString() : v.toString();
            put(e.getKey(), null, text.getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            put(e.getKey(), "image/png", placeholder(o.get("w").getAsInt(), o.get("h").getAsInt(),
                    Color.decode(o.get("color").getAsString()), o.get("label").getAsString()));
        }
    }

    static String typeOf(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".json")) return "application/json; charset=utf-8";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".wav")) return "audio/wav";
        if (p.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (p.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    /** A plain solid image with a short label. */
    static byte[] placeholder(int w, int h, Color color, String label) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.getRed() + color.getGreen() + color.getBlue() > 382 ? Color.DARK_GRAY : Color.WHITE);
        int size = Math.max(12, Math.min(40, Math.min(w, h) / 5));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        g.drawString(label, Math.max(4, (w - g.getFontMetrics().stringWidth(label)) / 2), Math.min(h / 2, size + 8));
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An APK-shaped zip naming its version (the app only saves the bytes and asks to install them). */
    static byte[] apk(String versionName, int versionCode) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                // Only this one entry is written, with no AndroidManifest.xml and no signature, so
                // Android's package installer would reject these bytes, unlike a real update APK.
                zip.putNextEntry(new ZipEntry("META-INF/version.properties"));
                zip.write(("versionName=" + versionName + "\nversionCode=" + versionCode + "\n").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Draws the poster: the background image, then each block (type 0 text at x/y with font_size and
     * font_color "r-g-b-a"; type 7 a round image; other types an image in its box). Returns the PNG,
     * or throws IllegalArgumentException with the reason.
     */
    byte[] drawPoster(JsonObject req) throws IOException {
        Entry bg = resolve(string(req, "background_url"));
        if (bg == null) throw new IllegalArgumentException("background_url not found");
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(bg.data));
        if (back == null) throw new IllegalArgumentException("background_url is not an image");
        JsonObject config = req.has("config") && req.get("config").isJsonObject() ? req.getAsJsonObject("config") : null;
        if (config == null || !config.has("blocks") || !config.get("blocks").isJsonArray()) {
            throw new IllegalArgumentException("config.blocks missing");
        }
        BufferedImage img = new BufferedImage(back.getWidth(), back.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.drawImage(back, 0, 0, null);
        JsonArray blocks = config.getAsJsonArray("blocks");
        for (JsonElement el : blocks) {
            JsonObject b = el.getAsJsonObject();
            JsonObject pos = b.has("position") ? b.getAsJsonObject("position") : new JsonObject();
            int x = integer(pos, "x"), y = integer(pos, "y"), w = integer(pos, "width"), h = integer(pos, "height");
            String param = string(b, "param");
            int type = integer(b, "block_type");
            if (type == 0) {
                int size = integer(b, "font_size");
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size > 0 ? size : 24));
                g.setColor(color(string(b, "font_color")));
                g.drawString(param, x, y + g.getFontMetrics().getAscent());
                continue;
            }
            if (w <= 0 || h <= 0) continue;
            Entry e = resolve(param);
            BufferedImage part = e == null ? null : ImageIO.read(new ByteArrayInputStream(e.data));
            if (type == 7) g.setClip(new Ellipse2D.Float(x, y, w, h));
            if (part != null) {
                g.drawImage(part, x, y, w, h, null);
            } else { // an image that can't be had: a grey box in its place
                g.setColor(new Color(0xDDDDDD));
                g.fillRect(x, y, w, h);
                g.setColor(Color.GRAY);
                g.setStroke(new BasicStroke(2));
                g.drawRect(x, y, w - 1, h - 1);
            }
            g.setClip(null);
        }
        g.dispose();
        return png(img);
    }

    private static Color color(String rgba) {
        try {
            String[] p = rgba.split("-");
            return new Color(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                    p.length > 3 ? Integer.parseInt(p[3]) : 255);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }
}
