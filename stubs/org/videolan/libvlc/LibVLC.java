// Stand-in for libvlc's media player (the video decoder library can't be had here). A plain
// decoder: it reads the stream of an http:// MRL (the app gives it its own HlsProxyServer's local
// url), follows the MPEG-TS in it (PAT/PMT for the track lists, PES timestamps for the time),
// reports opening, playing, paused, buffering, stopped, end and error, its time and its track
// lists, and shows no picture. With timestamps in the stream it plays at real speed (reads ahead
// at most READ_AHEAD_MS, buffers when the data runs dry); without them the time is the wall-clock
// time spent playing and the stream is read as it comes. Events reach the listener on the main
// thread, never for an MRL that was replaced meanwhile.
package org.videolan.libvlc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Each playMRL closes the previous Playback and raises a generation counter. The new Playback's
 * daemon thread connects, checks the HTTP status line, then reads 188-byte TS packets. demux
 * parses the PAT, PMT and PES headers of these packets to fill the track maps and the buffered
 * content time. The clock (played plus the running interval) is capped at that buffered time.
 * State changes go through enter, stop and close while holding the LibVLC monitor, which guards
 * the clock, the counters and the track maps. post delivers an event only while its generation
 * still matches, so destroy, which raises the counter and drops the listener, silences older
 * threads. Unlike libvlc, no audio or video is decoded or output; the stream is only parsed for
 * timing and tracks.
 */
public class LibVLC {

    // events
    public static final int MediaPlayerOpening = 0x102;
    public static final int MediaPlayerBuffering = 0x103;
    public static final int MediaPlayerPlaying = 0x104;
    public static final int MediaPlayerPaused = 0x105;
    public static final int MediaPlayerStopped = 0x106;
    public static final int MediaPlayerEndReached = 0x109;
    public static final int MediaPlayerEncounteredError = 0x10a;

    /** Content read ahead of the playing time, when the stream carries timestamps. */
    public static final long READ_AHEAD_MS = 3000;

    /** Content needed before playing resumes after a buffering stall. */
    private static final long RESUME_AFTER_MS = 1000;

    public interface EventListener {
        void onEvent(int event);
    }

    private final Handler mainHandler;
    private EventListener listener;
    private Surface surface;

    /** The current playback; replaced by each playMRL. */
    private Playback playback;
    private int generation;

    public LibVLC(Context context) throws LibVlcException {
        if (context == null) {
            throw new LibVlcException("No context to run the decoder in");
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * The surface is only kept for getSurface and nothing is ever drawn into it, whereas libvlc
     * renders the decoded video into the attached surface.
     */
    public synchronized void attachSurface(Surface surface) {
        this.surface = surface;
    }

    public synchronized void detachSurface() {
        surface = null;
    }

    public synchronized Surface getSurface() {
        return surface;
    }

    /** Opens and plays the MRL, stopping what played before (without a Stopped event). */
    public synchronized void playMRL(String mrl) {
        if (playback != null) {
            playback.close();
        }
        generation++;
        playback = new Playback(mrl, generation);
        playback.start();
    }

    /** Resumes after pause. */
    public synchronized void play() {
        if (playback != null) {
            playback.setPaused(false);
        }
    }

    /** Pauses; nothing when paused already. */
    public synchronized void pause() {
        if (playback != null) {
            playback.setPaused(true);
        }
    }

    /** Stops and closes the stream; a Stopped event follows when it was running. */
    public synchronized void stop() {
        if (playback != null) {
            playback.stop();
        }
    }

    public synchronized void destroy() {
        if (playback != null) {
            playback.close();
        }
        generation++;
        playback = null;
        listener = null;
    }

    /** A stream is open: opening, playing, buffering or paused. */
    public synchronized boolean isRunning() {
        return playback != null && playback.isRunning();
    }

    /** Running and not paused. */
    public synchronized boolean isPlaying() {
        return playback != null && playback.isRunning() && !playback.paused;
    }

    /** Playing time of the current stream in ms. */
    public synchronized long getTime() {
        return playback != null ? playback.time() : 0;
    }

    /** Length in ms; 0 as a stream's length is not known. */
    public long getLength() {
        return 0;
    }

    public synchronized String getMrl() {
        return playback != null ? playback.mrl : null;
    }

    /** Stream bytes read from the current MRL. */
    public synchronized long getBytesRead() {
        return playback != null ? playback.bytesRead : 0;
    }

    /** No picture is decoded. */
    public int getVideoWidth() {
        // This is fixed at 0 here, and getVideoHeight is likewise; libvlc reports the size of the
        // decoded video once playback has started.
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /** Audio tracks by id (the PID), with -1 "Disable" first. */
    public synchronized Map<Integer, String> getAudioTrackDescription() {
        return playback != null ? playback.tracks(true) : new LinkedHashMap<Integer, String>();
    }

    public synchronized int getAudioTrack() {
        return playback != null ? playback.audioTrack : -1;
    }

    public synchronized boolean setAudioTrack(int id) {
        if (playback != null && playback.tracks(true).containsKey(id)) {
            playback.audioTrack = id;
            return true;
        }
        return false;
    }

    /** Subtitle tracks by id (the PID), with -1 "Disable" first. */
    public synchronized Map<Integer, String> getSpuTrackDescription() {
        return playback != null ? playback.tracks(false) : new LinkedHashMap<Integer, String>();
    }

    public synchronized int getSpuTrack() {
        return playback != null ? playback.spuTrack : -1;
    }

    public synchronized boolean setSpuTrack(int id) {
        if (playback != null && playback.tracks(false).containsKey(id)) {
            playback.spuTrack = id;
            return true;
        }
        return false;
    }

    private void post(final int eventGeneration, final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener target;
                synchronized (LibVLC.this) {
                    target = eventGeneration == generation ? listener : null;
                }
                if (target != null) {
                    target.onEvent(event);
                }
            }
        });
    }

    private static final int OPENING = 0, PLAYING = 1, BUFFERING = 2, ENDED = 3, STOPPED = 4, ERROR = 5;

    /** One opened MRL: its reader thread, clock and demuxed track lists. */
    private final class Playback implements Runnable {
        final String mrl;
        final int id;
        final Thread thread;
        Socket socket;

        volatile int state = OPENING;
        volatile boolean paused;
        long bytesRead;

        /** Clock: time played before runningSince, and since when it runs (ns), -1 when stopped. */
        long played;
        long runningSince = -1;

        /** Content time available in ms, -1 without timestamps. */
        long buffered = -1;
        boolean eof;

        // demux state
        final Map<Integer, String> audio = new LinkedHashMap<>();
        final Map<Integer, String> spu = new LinkedHashMap<>();
        int audioTrack = -1;
        int spuTrack = -1;
        int pmtPid = -1;
        int timePid = -1;
        long lastPts = -1;
        /** Content time at the first timestamp (ms) and 90 kHz ticks since. */
        long ptsBase;
        long ptsTicks;
        long lastDelta;

        Playback(String mrl, int id) {
            this.mrl = mrl;
            this.id = id;
            thread = new Thread(this, "LibVLC decoder");
            thread.setDaemon(true);
        }

        void start() {
            post(id, MediaPlayerOpening);
            thread.start();
        }

        boolean isRunning() {
            return state == OPENING || state == PLAYING || state == BUFFERING;
        }

        long time() {
            long time = played;
            if (runningSince >= 0) {
                time += (System.nanoTime() - runningSince) / 1000000;
            }
            return buffered >= 0 ? Math.min(time, buffered) : time;
        }

        void runClock(boolean run) {
            if (run && runningSince < 0) {
                runningSince = System.nanoTime();
            } else if (!run && runningSince >= 0) {
                played = time();
                runningSince = -1;
            }
        }

        void setPaused(boolean pause) {
            synchronized (LibVLC.this) {
                if (!isRunning() || paused == pause) {
                    return;
                }
                paused = pause;
                runClock(!pause && state == PLAYING);
                if (pause) {
                    post(id, MediaPlayerPaused);
                } else if (state == PLAYING) {
                    post(id, MediaPlayerPlaying);
                }
            }
        }

        void enter(int newState, int event) {
            synchronized (LibVLC.this) {
                if (!isRunning()) {
                    return;
                }
                state = newState;
                runClock(newState == PLAYING && !paused);
                if (event != 0 && (!paused || newState != PLAYING)) {
                    post(id, event);
                }
            }
        }

        void stop() {
            synchronized (LibVLC.this) {
                if (isRunning()) {
                    runClock(false);
                    state = STOPPED;
                    post(id, MediaPlayerStopped);
                }
            }
            closeSocket();
        }

        void close() {
            synchronized (LibVLC.this) {
                runClock(false);
                if (isRunning()) {
                    state = STOPPED;
                }
            }
            closeSocket();
        }

        void closeSocket() {
            Socket s;
            synchronized (LibVLC.this) {
                s = socket;
            }
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }

        Map<Integer, String> tracks(boolean audioTracks) {
            Map<Integer, String> result = new LinkedHashMap<>();
            Map<Integer, String> found = audioTracks ? audio : spu;
            if (!found.isEmpty()) {
                result.put(-1, "Disable");
                result.putAll(found);
            }
            return result;
        }

        @Override
        public void run() {
            try {
                URI uri = URI.create(mrl);
                if (!"http".equals(uri.getScheme())) {
                    throw new IOException("Unsupported MRL " + mrl);
                }
                Socket s = new Socket();
                synchronized (LibVLC.this) {
                    if (!isRunning()) {
                        return;
                    }
                    socket = s;
                }
                int port = uri.getPort() < 0 ? 80 : uri.getPort();
                s.connect(new InetSocketAddress(uri.getHost(), port), 10000);
                s.setSoTimeout(50);
                OutputStream out = s.getOutputStream();
                out.write(("GET " + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "")
                        + " HTTP/1.0\r\nHost: " + uri.getHost() + ":" + port + "\r\n\r\n").getBytes("ISO-8859-1"));
                out.flush();
                InputStream in = s.getInputStream();
                readHeader(in);
                readStream(in);
                // play out what was read
                while (buffered >= 0 && isRunning() && time() < buffered) {
                    Thread.sleep(20);
                }
                synchronized (LibVLC.this) {
                    if (isRunning()) {
                        runClock(false);
                        state = bytesRead > 0 ? ENDED : ERROR;
                        post(id, bytesRead > 0 ? MediaPlayerEndReached : MediaPlayerEncounteredError);
                    }
                }
            } catch (Exception e) {
                synchronized (LibVLC.this) {
                    if (isRunning()) {
                        runClock(false);
                        state = ERROR;
                        post(id, MediaPlayerEncounteredError);
                    }
                }
            } finally {
                closeSocket();
            }
        }

        private void readHeader(InputStream in) throws IOException {
            StringBuilder header = new StringBuilder();
            while (!header.toString().endsWith("\r\n\r\n") && !header.toString().endsWith("\n\n")) {
                int c;
                try {
                    c = in.read();
                } catch (SocketTimeoutException e) {
                    if (!isRunning()) {
                        throw new IOException("stopped");
                    }
                    continue;
                }
                if (c < 0) {
                    throw new IOException("No response from " + mrl);
                }
                header.append((char) c);
            }
            String status = header.toString().split("\r?\n", 2)[0];
            String[] parts = status.split(" ");
            if (parts.length < 2 || !"200".equals(parts[1])) {
                throw new IOException("HTTP status " + status + " from " + mrl);
            }
        }

        private void readStream(InputStream in) throws IOException, InterruptedException {
            byte[] packet = new byte[188];
            int filled = 0;
            while (isRunning()) {
                boolean full;
                synchronized (LibVLC.this) {
                    // read ahead only so far; without timestamps, not while paused
                    full = buffered >= 0 ? buffered - time() > READ_AHEAD_MS : paused && bytesRead > 0;
                }
                if (full) {
                    Thread.sleep(20);
                    continue;
                }
                int n;
                try {
                    n = in.read(packet, filled, packet.length - filled);
                } catch (SocketTimeoutException e) {
                    checkBuffer();
                    continue;
                }
                if (n < 0) {
                    synchronized (LibVLC.this) {
                        eof = true;
                        // the last timestamped unit lasts as long as the one before it
                        if (buffered >= 0) {
                            buffered += lastDelta / 90;
                        }
                    }
                    return;
                }
                synchronized (LibVLC.this) {
                    bytesRead += n;
                }
                filled += n;
                if (filled == packet.length) {
                    filled = 0;
                    if (packet[0] == 0x47) {
                        demux(packet);
                    } else {
                        // resync on the next sync byte
                        for (int i = 1; i < packet.length; i++) {
                            if (packet[i] == 0x47) {
                                System.arraycopy(packet, i, packet, 0, packet.length - i);
                                filled = packet.length - i;
                                break;
                            }
                        }
                    }
                }
                synchronized (LibVLC.this) {
                    if (state == OPENING) {
                        enter(PLAYING, MediaPlayerPlaying);
                    }
                }
                checkBuffer();
            }
        }

        /** Buffering when playing has caught up with the data, playing again once enough came. */
        private void checkBuffer() {
            synchronized (LibVLC.this) {
                if (buffered < 0 || eof) {
                    return;
                }
                if (state == PLAYING && time() >= buffered) {
                    enter(BUFFERING, MediaPlayerBuffering);
                } else if (state == BUFFERING && buffered - time() >= RESUME_AFTER_MS) {
                    enter(PLAYING, MediaPlayerPlaying);
                }
            }
        }

        private void demux(byte[] p) {
            int pid = ((p[1] & 0x1f) << 8) | (p[2] & 0xff);
            boolean unitStart = (p[1] & 0x40) != 0;
            int adaptation = (p[3] >> 4) & 0x3;
            int offset = 4;
            if (adaptation == 2) {
                return;
            }
            if (adaptation == 3) {
                offset += 1 + (p[4] & 0xff);
            }
            if (offset >= 188 || !unitStart) {
                return;
            }
            if (pid == 0) {
                offset += 1 + (p[offset] & 0xff);
                parsePat(p, offset);
            } else if (pid == pmtPid) {
                offset += 1 + (p[offset] & 0xff);
                parsePmt(p, offset);
            } else if (offset + 14 <= 188 && p[offset] == 0 && p[offset + 1] == 0 && p[offset + 2] == 1) {
                parsePes(pid, p, offset);
            }
        }

        private void parsePat(byte[] p, int o) {
            if (o + 8 > 188 || p[o] != 0x00) {
                return;
            }
            int length = ((p[o + 1] & 0x0f) << 8) | (p[o + 2] & 0xff);
            int end = Math.min(o + 3 + length - 4, 188);
            for (int i = o + 8; i + 4 <= end; i += 4) {
                int program = ((p[i] & 0xff) << 8) | (p[i + 1] & 0xff);
                if (program != 0) {
                    pmtPid = ((p[i + 2] & 0x1f) << 8) | (p[i + 3] & 0xff);
                    return;
                }
            }
        }

        private void parsePmt(byte[] p, int o) {
            if (o + 12 > 188 || p[o] != 0x02) {
                return;
            }
            int length = ((p[o + 1] & 0x0f) << 8) | (p[o + 2] & 0xff);
            int end = Math.min(o + 3 + length - 4, 188);
            int i = o + 12 + (((p[o + 10] & 0x0f) << 8) | (p[o + 11] & 0xff));
            Map<Integer, String> newAudio = new LinkedHashMap<>();
            Map<Integer, String> newSpu = new LinkedHashMap<>();
            while (i + 5 <= end) {
                int type = p[i] & 0xff;
                int pid = ((p[i + 1] & 0x1f) << 8) | (p[i + 2] & 0xff);
                int infoLength = ((p[i + 3] & 0x0f) << 8) | (p[i + 4] & 0xff);
                String language = null;
                boolean isAudio = type == 0x03 || type == 0x04 || type == 0x0f || type == 0x11
                        || type == 0x81 || type == 0x87;
                boolean isSpu = false;
                for (int d = i + 5; d + 2 <= Math.min(i + 5 + infoLength, end); d += 2 + (p[d + 1] & 0xff)) {
                    int tag = p[d] & 0xff;
                    if ((tag == 0x0a || tag == 0x59 || tag == 0x56) && d + 5 <= end && language == null) {
                        language = new String(p, d + 2, 3, java.nio.charset.StandardCharsets.ISO_8859_1);
                    }
                    if (type == 0x06 && (tag == 0x6a || tag == 0x7a || tag == 0x7c)) {
                        isAudio = true;
                    }
                    if (type == 0x06 && (tag == 0x59 || tag == 0x56)) {
                        isSpu = true;
                    }
                }
                if (isAudio) {
                    newAudio.put(pid, "Track " + (newAudio.size() + 1) + (language != null ? " - [" + language + "]" : ""));
                } else if (isSpu) {
                    newSpu.put(pid, "Track " + (newSpu.size() + 1) + (language != null ? " - [" + language + "]" : ""));
                }
                i += 5 + infoLength;
            }
            synchronized (LibVLC.this) {
                if (!newAudio.keySet().equals(audio.keySet()) || !newSpu.keySet().equals(spu.keySet())) {
                    audio.clear();
                    audio.putAll(newAudio);
                    spu.clear();
                    spu.putAll(newSpu);
                    if (!audio.containsKey(audioTrack)) {
                        audioTrack = audio.isEmpty() ? -1 : audio.keySet().iterator().next();
                    }
                    if (!spu.containsKey(spuTrack)) {
                        spuTrack = -1;
                    }
                }
            }
        }

        private void parsePes(int pid, byte[] p, int o) {
            int streamId = p[o + 3] & 0xff;
            if (streamId == 0xbc || streamId == 0xbe || streamId == 0xbf || streamId == 0xf0
                    || streamId == 0xf1 || streamId == 0xff || streamId == 0xf2 || streamId == 0xf8) {
                return;
            }
            if ((p[o + 7] & 0x80) == 0 || (timePid >= 0 && pid != timePid)) {
                return;
            }
            int b = o + 9;
            long pts = ((long) (p[b] & 0x0e) << 29) | ((p[b + 1] & 0xff) << 22) | ((p[b + 2] & 0xfe) << 14)
                    | ((p[b + 3] & 0xff) << 7) | ((p[b + 4] & 0xfe) >> 1);
            synchronized (LibVLC.this) {
                if (timePid < 0) {
                    timePid = pid;
                    ptsBase = time();
                } else {
                    long delta = (pts - lastPts) & 0x1ffffffffL;
                    // a jump backwards or of more than 10 s is a discontinuity: the time goes on
                    if (delta <= 10 * 90000L) {
                        ptsTicks += delta;
                        lastDelta = delta;
                    }
                }
                buffered = ptsBase + ptsTicks / 90;
                lastPts = pts;
            }
        }
    }
}
