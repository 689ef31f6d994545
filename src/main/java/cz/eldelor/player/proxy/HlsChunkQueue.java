package cz.eldelor.player.proxy;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import cz.eldelor.player.parser.HlsMasterPlaylist;
import cz.eldelor.player.parser.MediaPlaylist;
import cz.eldelor.player.parser.Segment;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedList;

/**
 * HLS chunk queue
 */
public class HlsChunkQueue extends LinkedList<HlsChunkQueue.Chunk> {
    /** Http client. */
    private final OkHttpClient httpClient = new OkHttpClient();

    /** Chunk limit in queue before finish load. */
    private int chunkLimit = 3;

    /** Master play list and streams base information. */
    HlsMasterPlaylist masterPlaylist;

    /** Start time of requested playback in milliseconds */
    private long startTime;

    /** First load flag */
    private boolean firstLoad;

    /** Accepted segment index in selected playlist. Use for get next segment. */
    private int segmentIndex;

    /** Selected bitrate variant index. */
    private int variantIndex;

    /** Forced variant index. Used for force variant from GUI. */
    private int forcedVariant;

    /** Player request end or playlist won't refresh */
    boolean ended;

    /** Queue download break when occur exception. */
    boolean finished;

    /** Loading next segment. */
    private volatile boolean loading;

    /** Playlist update listener for pass up playlist changes.*/
    OnMediaPlaylistUpdateListener playlistUpdateListener;

    /** Collection of bandwidth samples. */
    private LinkedList<Double> bandwidthSamples;

    /** Default guessed bitrate. */
    private final double defaultBandwidth;

    /** Stop flag. When this flag set stop downloads next segment. */
    private volatile boolean stopRequested;

    /** Stop listener before queue have been cleared and tell new video link. */
    private OnStopListener stopListener;

    /**
     * Constructor.
     *
     * @param url         Master play list url.
     * @param defaultBandwidth Default estimated bandwidth. Used when bandwidth samples is empty.
     * @param startTime   Requested start time.
     */
    public HlsChunkQueue(String url, double defaultBandwidth, long startTime) {
        masterPlaylist = new HlsMasterPlaylist(url, httpClient);
        this.startTime = startTime;

        firstLoad = true;
        segmentIndex = -1;
        variantIndex = 0;
        forcedVariant = -1;
        ended = false;
        finished = false;
        loading = true;
        bandwidthSamples = new LinkedList<>();
        this.defaultBandwidth = defaultBandwidth;
        stopRequested = false;

        loadPlaylist();
    }

    /**
     * Load playlist and call scheduleSegment after parse and load.
     */
    private synchronized void loadPlaylist() {
        loading = true;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] voids) {
                if (!stopRequested && (masterPlaylist.getMediaPlaylists().isEmpty()
                        || masterPlaylist.getMediaPlaylists().get(variantIndex).live)) {
                    masterPlaylist.load();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                synchronized (HlsChunkQueue.this) {
                    if (!stopRequested) {
                        if (masterPlaylist.getMediaPlaylists() == null || masterPlaylist.getMediaPlaylists().isEmpty()) {
                            finished = true;
                        } else {
                            if (selectVariant(estimateBandwidth(null))) {
                                MediaPlaylist playlist = masterPlaylist.getMediaPlaylists().get(variantIndex);
                                chunkLimit = Math.min(playlist.segments.size(), 3);
                                scheduleSegment();
                            }
                            return;
                        }
                    }

                    finishStop();
                }
            }
        }.execute();
    }

    /**
     * Get bitrates for each variant.
     *
     * @return Bitrates for each variant.
     */
    private synchronized int[] getBitrates() {
        int[] bitrates;
        if (masterPlaylist.getMediaPlaylists() == null) {
            bitrates = null;
        } else {
            bitrates = new int[masterPlaylist.getMediaPlaylists().size()];
            for (int i = 0; i < bitrates.length; i++) {
                bitrates[i] = masterPlaylist.getMediaPlaylists().get(i).bandwidth;
            }
        }
        return bitrates;
    }

    /**
     * Select variant by estimated segment download speed.
     * We need leave empirical reserve of 0.1 between degradations, and 0.5 between upgrades.
     *
     * @param bandwidth Estimated hosting bandwidth.
     * @return Variant found.
     */
    private synchronized boolean selectVariant(double bandwidth) {
        boolean selected = false;
        if (masterPlaylist.getMediaPlaylists().isEmpty()) {
            variantIndex = 0;
            loadPlaylist();
        } else {
            if (forcedVariant < 0 || forcedVariant >= masterPlaylist.getMediaPlaylists().size()) {
                if (variantIndex >= masterPlaylist.getMediaPlaylists().size()) {
                    variantIndex = masterPlaylist.getMediaPlaylists().size() - 1;
                }

                if (bandwidth < masterPlaylist.getMediaPlaylists().get(variantIndex).bandwidth * 1.1) {
                    int i;
                    for (i = variantIndex - 1; i > 0; i--) {
                        if (bandwidth >= masterPlaylist.getMediaPlaylists().get(i).bandwidth * 1.1) {
                            // found new bandwidth, update notify and return true
                            variantIndex = i;
                            notifyPlaylistUpdate();
                            return true;
                        }
                    }

                    // nothing found, set to first bitrate
                    variantIndex = 0;
                } else {
                    for (int i = variantIndex + 1; i < masterPlaylist.getMediaPlaylists().size(); i++) {
                        if (bandwidth < masterPlaylist.getMediaPlaylists().get(i).bandwidth * 1.5) {
                            // found new bandwidth, update notify and return true
                            variantIndex = i - 1;
                            notifyPlaylistUpdate();
                            return true;
                        }
                    }

                    // nothing found, set to last bitrate
                    variantIndex = masterPlaylist.getMediaPlaylists().size() - 1;
                }
            } else {
                variantIndex = forcedVariant;
            }

            notifyPlaylistUpdate();
            selected = true;
        }

        return selected;
    }

    /**
     * Notify about playlist update. Send message with total duration, current playlist speed
     * and stream begin and end time.
     */
    private void notifyPlaylistUpdate() {
        MediaPlaylist playlist = masterPlaylist.getMediaPlaylists().get(variantIndex);
        if (playlistUpdateListener != null) {
            playlistUpdateListener.onPlaylistUpdate(
                    playlist.live,
                    playlist.startTime,
                    playlist.startTime + playlist.duration,
                    playlist.targetDuration * 1000,
                    getBitrates(),
                    variantIndex,
                    forcedVariant >= 0 && forcedVariant < masterPlaylist.getMediaPlaylists().size());
        }
    }

    /**
     * Schedule segment.
     */
    private synchronized void scheduleSegment() {
        MediaPlaylist playlist = masterPlaylist.getMediaPlaylists().get(variantIndex);
        if (playlist == null || playlist.segments.isEmpty()) {
            finished = true;
            finishStop();
            return;
        }

        boolean reset = false;
        if (playlist.resetPending) {
            // active seek.
            playlist.resetPending = false;
            reset = true;
        }

        if (reset) {
            // seek
            startTime = -1;
        }

        // get segment index for start time
        long start = startTime;
        int index = Collections.binarySearch(playlist.segments, start);

        if (index < 0) {
            // nearest position less than asked point, need for preload segment before
            index = Math.abs(index) - 2;
        }

        segmentIndex = index;
        if (segmentIndex == playlist.segments.size()-1) {
            // last segment, check ending playlist
            ended = !playlist.live;
            if (ended) {
                // playlist end
                finishStop();
            } else {
                if (firstLoad) {
                    segmentIndex = segmentIndex - 3 >= 0 ? segmentIndex - 3 : -1;
                }

                // try load.
                downloadNext(reset);
            }
            return;
        }

        downloadNext(reset);
    }

    /**
     * Download next segment, run slow sync request in separate thread.
     */
    private synchronized void downloadNext(final boolean reset) {
        firstLoad = false;
        if (finished || ended || stopRequested) {
            finishStop();
            return;
        }

        loading = true;
        MediaPlaylist playlist = masterPlaylist.getMediaPlaylists().get(variantIndex);
        if (playlist == null) {
            finished = true;
            finishStop();
            return;
        }

        if (playlist.segments.isEmpty() || playlist.segments.size() <= segmentIndex + 1) {
            // segment not available. end or not started
            if (playlist.live) {
                // load new playlist
                loadPlaylist();
                return;
            }

            // playlist ended
            ended = true;
            finishStop();
            return;
        }

        final Segment segment = playlist.segments.get(segmentIndex + 1);

        if (reset) {
            addLast(new Chunk(null, segment.startTime));
        }

        new AsyncTask<Void, Void, byte[]>() {
            long startedAt;

            @Override
            protected byte[] doInBackground(Void[] params) {
                byte[] result;

                int retry = 0;
                do {
                    retry++;
                    result = downloadSegment(segment);
                } while (result == null && retry <= 3 && !stopRequested);

                return result;
            }

            @Override
            protected void onPreExecute() {
                startedAt = System.currentTimeMillis();
            }

            @Override
            protected void onPostExecute(byte[] data) {
                synchronized (HlsChunkQueue.this) {
                    if (data != null && !stopRequested) {
                        startTime = segment.startTime;
                        segmentIndex++;
                        addLast(new Chunk(data, startTime));
                        long downloadMillis = Math.max(System.currentTimeMillis() - startedAt, 1);
                        double bandwidth = data.length * 8d * 1000 / downloadMillis;

                        int oldVariantIndex = variantIndex;
                        if (selectVariant(estimateBandwidth(bandwidth))) {
                            if (size() < chunkLimit) {
                                downloadNext(variantIndex != oldVariantIndex);
                            } else {
                                finishStop();
                            }
                        }
                    } else {
                        if (isEmpty() && !stopRequested) {
                            finished = true;
                        }

                        finishStop();
                    }
                }
            }
        }.execute();
    }

    /**
     * Download segment byte array with decryption.
     *
     * @param segment Segment to download.
     * @return Bytes, null when error.
     */
    private byte[] downloadSegment(Segment segment) {
        byte[] result = null;

        if (!stopRequested) {
            try {
                Request request = new Request.Builder()
                        .method("GET", null)
                        .url(segment.url)
                        .build();

                Response response = httpClient.newCall(request).execute();
                String.format("downloaded segment %s status %d", segment.url, response.code());
                if (!response.isSuccessful()) {
                    // an error answer is no media: null, so the download is retried
                    response.body().close();
                    return null;
                }

                long length = response.body().contentLength();
                while (1024 * 1024 * 5 + length > getFreeMemory() && !stopRequested) {
                    try {
                        System.gc();
                        Thread.sleep(500);
                    } catch (Exception ignored) {
                        String.format("Exception during wait for free memory, free %d segment length %d",
                                getFreeMemory(), length);
                    }
                }

                if (segment.encrypted) {
                    byte[] dataEncrypt = response.body().bytes();

                    byte[] key = segment.key;
                    byte[] iv;
                    if (TextUtils.isEmpty(segment.iv)) {
                        iv = null;
                    } else {
                        // make iv of 16 bytes, as hex string without 0x
                        String ivHex = segment.iv.toLowerCase().startsWith("0x") ? segment.iv.substring(2) : segment.iv;
                        BigInteger bi = new BigInteger(ivHex, 16);

                        byte[] tmp = bi.toByteArray();
                        iv = new byte[16];
                        int offset = tmp.length > 16 ? tmp.length - 16 : 0;
                        System.arraycopy(tmp, offset, iv, 16 - tmp.length + offset, tmp.length - offset);
                    }

                    result = Aes128Utils.decrypt(dataEncrypt, key, iv);
                } else {
                    result = response.body().bytes();
                }
            } catch (Throwable t) {
                String.format("Exception during segment download on url %s", segment.url);
            }
        }

        return result;
    }

    /**
     * Get free memory of app.
     *
     * @return Amount of free memory.
     */
    private static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory() + (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory());
    }

    /**
     * Estimate bandwidth of available channel right now.
     *
     * @param bandwidth Bandwidth.
     * @return Bandwidth.
     */
    private double estimateBandwidth(Double bandwidth) {
        if (bandwidth != null) {
            bandwidthSamples.addFirst(bandwidth);
        }

        if (bandwidthSamples.isEmpty()) {
            return defaultBandwidth;
        }

        while (bandwidthSamples.size() > 5) {
            bandwidthSamples.removeLast();
        }

        double num = bandwidthSamples.get(0) * 3;
        int denom = 3;
        int level = 3;

        for (int i = 1; i < bandwidthSamples.size(); i++) {
            if (i % 2 == 1) {
                level--;
            }

            num += bandwidthSamples.get(i) * level;
            denom += level;
        }

        return num / denom;
    }

    /**
     * Finish stopping queue.
     */
    private synchronized void finishStop() {
        firstLoad = false;
        loading = false;

        if (stopRequested) {
            stopRequested = false;

            if (stopListener != null) {
                OnStopListener tmp = stopListener;
                stopListener = null;
                tmp.onStopped(HlsChunkQueue.this);
            }
        }
    }

    @Override
    public Chunk removeFirst() {
        return takeChunk();
    }

    /**
     * Take chunk from queue.
     *
     * @return Chunk.
     */
    public final synchronized Chunk takeChunk() {
        Chunk result = super.removeFirst();

        if (!loading) {
            downloadNext(false);
        }
        return result;
    }

    /**
     * Estimated bandwidth.
     *
     * @return Estimated bandwidth.
     */
    public final double currentBandwidth() {
        return estimateBandwidth(null);
    }

    /**
     * Stop queue and downloads. Will call listener when stop finished.
     *
     * @param listener Listener.
     */
    public final synchronized void stop(OnStopListener listener) {
        stopRequested = true;
        stopListener = listener;

        if (!loading) {
            finishStop();
        } else if (!masterPlaylist.isLoading() && httpClient.getConnectionPool() != null) {
            // evict idle connections from the pool and close their sockets
            ConnectionPool connectionPool = httpClient.getConnectionPool();
            connectionPool.evictAll();
        }
    }

    /**
     * Set forced variant of stream for force quality.
     *
     * @param forcedIndex Forced quality index.
     */
    public final synchronized void setForcedVariant(int forcedIndex) {
        forcedVariant = forcedIndex;
    }

    /**
     * Seek to position in milliseconds. When pass null stream seeks to the current position.
     *
     * @param position Position to seek.
     * @return Next position of stream, in milliseconds.
     */
    public final synchronized long seek(Long position) {
        long result = 0;
        if (masterPlaylist.getMediaPlaylists().isEmpty()) {
            loadPlaylist();
        } else {
            if (selectVariant(estimateBandwidth(null))) {
                MediaPlaylist playlist = masterPlaylist.getMediaPlaylists().get(variantIndex);

                Long point;
                if (position == null) {
                    if (!isEmpty()) {
                        point = getFirst().startTime;
                    } else if (playlist.segments.size() > segmentIndex + 1) {
                        point = playlist.segments.get(segmentIndex + 1).startTime;
                    } else {
                        point = playlist.duration - playlist.targetDuration * 1000;
                    }
                } else {
                    point = position;
                }

                clear();
                startTime = point >= playlist.duration ? playlist.duration - playlist.targetDuration * 1000 : point;
                startTime = startTime - playlist.targetDuration * 1000;

                scheduleSegment();

                if (playlist.segments.size() > segmentIndex + 1) {
                    result = playlist.segments.get(segmentIndex + 1).startTime;
                } else {
                    Segment s = playlist.segments.get(playlist.segments.size() - 1);
                    result = (long) (s.startTime + s.duration * 1000.0);
                }
            }
        }

        return result;
    }

    /**
     * HLS Chunk for stream. Contains self data and start time of chunk.
     */
    public static class Chunk {
        /** Chunk data. */
        public final byte[] data;

        /** Chunk positions. */
        public final long startTime;

        /**
         * Constructor.
         *
         * @param data      Chunk data.
         * @param startTime Position of chunk.
         */
        public Chunk(byte[] data, long startTime) {
            this.data = data;
            this.startTime = startTime;
        }
    }

    /**
     * Listener for stop event.
     */
    public interface OnStopListener {

        /**
         * Called after the queue stopped loading chunks.
         *
         * @param queue Queue that was stopped.
         */
        public void onStopped(HlsChunkQueue queue);
    }

    /**
     * Listener for playlist update event. This event mean what new media playlist selected
     * from master playlist.
     */
    public interface OnMediaPlaylistUpdateListener {

        /**
         * Will call when playlist changed.
         *
         * @param live           Playlist is live stream.
         * @param startTime      Start time of stream.
         * @param endTime        End time of stream.
         * @param targetDuration Target duration of the playlist.
         * @param bitrates       Bitrates available for playlist.
         * @param bitrateIndex   Selected bitrate index.
         * @param qualityForced  Quality selected manual.
         */
        public void onPlaylistUpdate(boolean live, long startTime, long endTime, long targetDuration,
                                     int[] bitrates, int bitrateIndex, boolean qualityForced);
    }
}
