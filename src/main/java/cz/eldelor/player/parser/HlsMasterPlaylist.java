package cz.eldelor.player.parser;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HLS master playlist with the media playlists of its variants, ordered by ascending bandwidth. A
 * plain media playlist url is taken as a master with one variant.
 */
public class HlsMasterPlaylist {
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** Playlists made so far. Only the newest is played (the proxy serves one stream). */
    private static final AtomicInteger created = new AtomicInteger();

    /** Master playlist url. */
    public final String url;

    private final OkHttpClient client;

    /** Variants, lowest bandwidth first. Empty until loaded, or when loading failed. */
    private final List<MediaPlaylist> mediaPlaylists = new CopyOnWriteArrayList<>();

    /** AES-128 keys by key url. */
    private final Map<String, byte[]> keys = Collections.synchronizedMap(new HashMap<String, byte[]>());

    private volatile boolean loading;

    private final int serial = created.incrementAndGet();

    public HlsMasterPlaylist(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    public List<MediaPlaylist> getMediaPlaylists() {
        return mediaPlaylists;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Blocking. The first call loads the master and every variant's media playlist. Later calls
     * reload the live media playlists in place, not sooner than HLS allows (a target duration
     * after the last load, half of it when that load brought nothing new). A failed load keeps
     * what was there. A playlist superseded by a newer one stops waiting and does not reload, so
     * the next stream's loads (on the same serial executor) are not held up.
     */
    public void load() {
        loading = true;
        try {
            if (mediaPlaylists.isEmpty()) {
                loadMaster();
            } else {
                reload();
            }
        } catch (IOException | RuntimeException ignored) {
            String.format("Playlist load failed: %s", url);
        } finally {
            loading = false;
        }
    }

    private void loadMaster() throws IOException {
        String text = fetch(client, url);
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("Not a playlist: " + url);
        }
        List<MediaPlaylist> variants = new ArrayList<>();
        if (text.contains("#EXT-X-STREAM-INF")) {
            Integer bandwidth = null;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    String value = parseAttributes(line.substring(18)).get("BANDWIDTH");
                    bandwidth = value != null ? (int) Long.parseLong(value) : 0;
                } else if (!line.isEmpty() && !line.startsWith("#") && bandwidth != null) {
                    variants.add(new MediaPlaylist(resolve(url, line), bandwidth));
                    bandwidth = null;
                }
            }
            List<MediaPlaylist> loaded = new ArrayList<>();
            for (MediaPlaylist variant : variants) {
                try {
                    variant.load(client, keys);
                    loaded.add(variant);
                } catch (IOException | RuntimeException ignored) {
                    String.format("Variant load failed: %s", variant.url);
                }
            }
            variants = loaded;
        } else {
            MediaPlaylist single = new MediaPlaylist(url, 0);
            single.parse(text, client, keys);
            variants.add(single);
        }

        Collections.sort(variants, new Comparator<MediaPlaylist>() {
            @Override
            public int compare(MediaPlaylist a, MediaPlaylist b) {
                return a.bandwidth < b.bandwidth ? -1 : (a.bandwidth == b.bandwidth ? 0 : 1);
            }
        });
        mediaPlaylists.addAll(variants);
    }

    private void reload() {
        long due = Long.MAX_VALUE;
        for (MediaPlaylist playlist : mediaPlaylists) {
            if (playlist.live) {
                due = Math.min(due, playlist.nextReloadAt());
            }
        }
        while (due != Long.MAX_VALUE && System.currentTimeMillis() < due) {
            if (serial != created.get()) {
                return;
            }
            try {
                Thread.sleep(Math.min(100, due - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (IllegalArgumentException ignored) {
                // the due time passed meanwhile
            }
        }
        for (MediaPlaylist playlist : mediaPlaylists) {
            if (playlist.live) {
                try {
                    playlist.load(client, keys);
                } catch (IOException | RuntimeException ignored) {
                    String.format("Playlist reload failed: %s", playlist.url);
                }
            }
        }
    }

    static String fetch(OkHttpClient client, String url) throws IOException {
        return new String(fetchBytes(client, url), "UTF-8");
    }

    static byte[] fetchBytes(OkHttpClient client, String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        } finally {
            response.body().close();
        }
    }

    static String resolve(String base, String reference) throws IOException {
        HttpUrl baseUrl = HttpUrl.parse(base);
        HttpUrl resolved = baseUrl != null && reference != null ? baseUrl.resolve(reference) : null;
        if (resolved == null) {
            throw new IOException("Bad uri " + reference + " in " + base);
        }
        return resolved.toString();
    }

    static Map<String, String> parseAttributes(String list) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(list);
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    static Long parseDateTime(String value) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                return format.parse(value).getTime();
            } catch (ParseException | IllegalArgumentException ignored) {
            }
        }
        return null;
    }
}
