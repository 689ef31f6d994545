package cz.eldelor.player.proxy.message;

/**
 * Message from the proxy when a variant was chosen or changed. The times are milliseconds: start
 * and end of the playlist window and the target duration.
 */
public class MediaPlaylistUpdateMessage {
    private final boolean live;
    private final long startTime;
    private final long endTime;
    private final long targetDuration;
    private final int[] bitrates;
    private final int bitrateIndex;
    private final boolean qualityForced;

    public MediaPlaylistUpdateMessage(boolean live, long startTime, long endTime, long targetDuration,
                                      int[] bitrates, int bitrateIndex, boolean qualityForced) {
        this.live = live;
        this.startTime = startTime;
        this.endTime = endTime;
        this.targetDuration = targetDuration;
        this.bitrates = bitrates;
        this.bitrateIndex = bitrateIndex;
        this.qualityForced = qualityForced;
    }

    public boolean isLive() {
        return live;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getTargetDuration() {
        return targetDuration;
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
