package cz.eldelor.player.parser;

/**
 * One media segment of a media playlist. Segments compare with a time in ms by their start time,
 * so a playlist's segment list can be binary-searched for a position.
 */
public class Segment implements Comparable<Long> {
    /** Absolute segment url. */
    public final String url;

    /** Duration in seconds (#EXTINF). */
    public final double duration;

    /** Media sequence number. */
    public final long sequence;

    /** Start time in ms, stable across reloads of a live playlist. */
    public long startTime;

    /** Encrypted with AES-128 (#EXT-X-KEY METHOD=AES-128). */
    public boolean encrypted;

    /** The 16 key bytes, fetched from the key uri. */
    public byte[] key;

    /** IV as hex string, 0x prefix optional. */
    public String iv;

    public Segment(String url, double duration, long sequence) {
        this.url = url;
        this.duration = duration;
        this.sequence = sequence;
    }

    @Override
    public int compareTo(Long time) {
        return Long.compare(startTime, time);
    }
}
