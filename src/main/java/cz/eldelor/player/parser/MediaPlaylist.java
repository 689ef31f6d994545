package cz.eldelor.player.parser;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * HLS media playlist of one variant. Times are ms. A live playlist (no #EXT-X-ENDLIST) is reloaded
 * in place; segments it already had keep their start times, new ones follow on.
 */
public class MediaPlaylist {
    /** Absolute playlist url. */
    public final String url;

    /** Variant bandwidth in bits per second (#EXT-X-STREAM-INF BANDWIDTH), 0 when unknown. */
    public int bandwidth;

    /** The playlist can still grow (no #EXT-X-ENDLIST). */
    public boolean live;

    /** Segments ordered by start time. */
    public volatile List<Segment> segments = Collections.emptyList();

    /** Set on a reload that does not continue the previous playlist; cleared by the reader. */
    public boolean resetPending;

    /** Start time of the first segment in ms. */
    public long startTime;

    /** Duration of all segments in ms. */
    public long duration;

    /** #EXT-X-TARGETDURATION in seconds. */
    public int targetDuration;

    /** When the last load began (ms) and whether it brought new segments. */
    private long loadedAt;
    private boolean changed;

    public MediaPlaylist(String url, int bandwidth) {
        this.url = url;
        this.bandwidth = bandwidth;
    }

    /**
     * Earliest time (ms) of the next reload: a target duration after the last load began, or half
     * of it when the last load brought nothing new.
     */
    long nextReloadAt() {
        long target = Math.max(targetDuration, 1) * 1000L;
        return loadedAt + (changed ? target : target / 2);
    }

    /**
     * Fetch and parse the playlist.
     */
    void load(OkHttpClient client, Map<String, byte[]> keys) throws IOException {
        long started = System.currentTimeMillis();
        parse(HlsMasterPlaylist.fetch(client, url), client, keys);
        loadedAt = started;
    }

    /**
     * Parse playlist text. Keys of encrypted segments are fetched (once per key uri).
     */
    void parse(String text, OkHttpClient client, Map<String, byte[]> keys) throws IOException {
        if (!text.startsWith("#EXTM3U")) {
            throw new IOException("Not a playlist: " + url);
        }
        int target = 0;
        long sequence = 0;
        boolean ended = false;
        double extinf = 0;
        Long programDateTime = null;
        double sinceDateTime = 0;
        byte[] key = null;
        String iv = null;
        List<Segment> parsed = new ArrayList<>();

        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                target = (int) Math.ceil(Double.parseDouble(line.substring(22).trim()));
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                sequence = Long.parseLong(line.substring(22).trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                extinf = Double.parseDouble((comma >= 0 ? value.substring(0, comma) : value).trim());
            } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:")) {
                if (programDateTime == null) {
                    programDateTime = HlsMasterPlaylist.parseDateTime(line.substring(25).trim());
                    sinceDateTime = 0;
                    for (Segment segment : parsed) {
                        sinceDateTime += segment.duration;
                    }
                }
            } else if (line.startsWith("#EXT-X-KEY:")) {
                Map<String, String> attributes = HlsMasterPlaylist.parseAttributes(line.substring(11));
                String method = attributes.get("METHOD");
                if (method == null || "NONE".equals(method)) {
                    key = null;
                    iv = null;
                } else if ("AES-128".equals(method)) {
                    String keyUrl = HlsMasterPlaylist.resolve(url, attributes.get("URI"));
                    key = keys.get(keyUrl);
                    if (key == null) {
                        key = HlsMasterPlaylist.fetchBytes(client, keyUrl);
                        if (key.length != 16) {
                            throw new IOException("Bad AES-128 key length " + key.length + ": " + keyUrl);
                        }
                        keys.put(keyUrl, key);
                    }
                    iv = attributes.get("IV");
                } else {
                    throw new IOException("Unsupported encryption " + method + ": " + url);
                }
            } else if (!line.startsWith("#")) {
                long segmentSequence = sequence + parsed.size();
                Segment segment = new Segment(HlsMasterPlaylist.resolve(url, line), extinf, segmentSequence);
                if (key != null) {
                    segment.encrypted = true;
                    segment.key = key;
                    // without an IV attribute the media sequence number is the IV
                    segment.iv = iv != null ? iv : String.format("%032x", segmentSequence);
                }
                parsed.add(segment);
                extinf = 0;
            }
        }

        // start times: segments already known keep theirs, the others follow their predecessor
        List<Segment> old = segments;
        long oldSequence = old.isEmpty() ? 0 : old.get(0).sequence;
        boolean reset = !old.isEmpty() && !parsed.isEmpty() && sequence < oldSequence;
        for (int i = 0; i < parsed.size(); i++) {
            Segment segment = parsed.get(i);
            long oldIndex = segment.sequence - oldSequence;
            if (!reset && oldIndex >= 0 && oldIndex < old.size()) {
                segment.startTime = old.get((int) oldIndex).startTime;
            } else if (i > 0) {
                Segment previous = parsed.get(i - 1);
                segment.startTime = previous.startTime + Math.round(previous.duration * 1000);
            } else if (!reset && !old.isEmpty() && oldIndex >= old.size() && programDateTime == null) {
                // segments were missed between reloads: continue after the old ones
                Segment last = old.get(old.size() - 1);
                segment.startTime = last.startTime + Math.round(last.duration * 1000)
                        + (oldIndex - old.size()) * Math.max(target, 1) * 1000L;
            } else {
                segment.startTime = programDateTime != null
                        ? programDateTime - Math.round(sinceDateTime * 1000) : 0;
            }
        }

        changed = old.isEmpty() || parsed.isEmpty()
                || parsed.get(parsed.size() - 1).sequence != old.get(old.size() - 1).sequence;
        targetDuration = target;
        live = !ended;
        if (parsed.isEmpty()) {
            startTime = 0;
            duration = 0;
        } else {
            Segment last = parsed.get(parsed.size() - 1);
            startTime = parsed.get(0).startTime;
            duration = last.startTime + Math.round(last.duration * 1000) - startTime;
        }
        if (reset) {
            resetPending = true;
        }
        segments = parsed;
    }
}
