package cz.eldelor.player.proxy.message;

/**
 * Message from the proxy when a variant was chosen or changed. Despite the names the times are
 * milliseconds: start and end of the playlist window and the target duration.
 */
public class MediaPlaylistUpdateMessage {
    private final boolean live;
    private final long startTimeUs;
    private final long endTimeUs;
    private final long durationUs;
    private final int[] bitrates;
    private final int bitrateIndex;
    private final boolean qualityForced;

    public MediaPlaylistUpdateMessage(boolean live, long startTimeUs, long endTimeUs, long durationUs,
                                      int[] bitrates, int bitrateIndex, boolean qualityForced) {
        this.live = live;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.durationUs = durationUs;
        this.bitrates = bitrates;
        this.bitrateIndex = bitrateIndex;
        this.qualityForced = qualityForced;
    }

    public boolean isLive() {
        return live;
    }

    public long getStartTimeUs() {
        return startTimeUs;
    }

    public long getEndTimeUs() {
        return endTimeUs;
    }

    public long getDurationUs() {
        return durationUs;
    }

    public int[] getBitrates() {
        return bitrates;
    }

    public int getBitrateIndex() {
        return bitrateIndex;
    }

    public boolean isQualityForced() {
        return qualityForced;
    }
}
