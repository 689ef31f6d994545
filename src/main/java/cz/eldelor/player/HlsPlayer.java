package cz.eldelor.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import cz.eldelor.player.proxy.HlsProxyServer;
import cz.eldelor.player.proxy.message.MediaPlaylistUpdateMessage;
import cz.eldelor.player.proxy.message.ReconnectMessage;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/**
 * HLS player. The stream goes through the local HlsProxyServer (variant choice, AES-128
 * decryption), whose local url is handed to the decoder; the decoder's events and the proxy's
 * messages are turned into HlsPlayerEventListener calls on the main thread. The player is a
 * Handler on the main looper: proxy messages arrive on it and runnables can be posted to it.
 */
public class HlsPlayer extends Handler implements LibVLC.EventListener, SurfaceHolder.Callback {
    /** What of proxy messages. */
    private static final int PROXY_MESSAGE = 1;

    /** What of the periodic update. */
    private static final int UPDATE_MESSAGE = 2;

    /** Period of updateTrackMenus in ms. */
    private static final int UPDATE_INTERVAL = 1000;

    private final HlsPlayerEventListener listener;
    private final LibVLC libVlc;
    private VideoDisplay display;
    private HlsProxyServer proxy;

    /** Stop was asked to close the screen. */
    private boolean closing;

    private boolean released;

    // from the proxy
    private long windowStart;
    private long windowEnd;
    private long streamStart = -1;
    private int[] bitrates;
    private int bitrateIndex;
    private boolean qualityForced;

    public HlsPlayer(Context context, HlsPlayerEventListener listener) throws LibVlcException {
        super(Looper.getMainLooper());
        this.listener = listener;
        libVlc = new LibVLC(context);
        libVlc.setEventListener(this);
    }

    /**
     * Attach to the display's surface; the video goes there once the surface exists.
     */
    public void start(VideoDisplay display) {
        if (this.display != null) {
            this.display.getSurfaceView().getHolder().removeCallback(this);
        }
        this.display = display;
        SurfaceHolder holder = display.getSurfaceView().getHolder();
        holder.addCallback(this);
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            libVlc.attachSurface(holder.getSurface());
        }
    }

    /**
     * Play a master playlist url through the local proxy. A new stream replaces the proxy server
     * (keeping its bandwidth estimate); reconnect reuses it, for the stream it kept after a change.
     */
    public void play(String url, boolean reconnect) {
        if (released) {
            return;
        }
        closing = false;
        streamStart = -1;
        bitrates = null;
        bitrateIndex = 0;
        qualityForced = false;
        windowStart = 0;
        windowEnd = 0;

        proxy = reconnect ? HlsProxyServer.getInstance() : HlsProxyServer.restart();
        if (proxy == null) {
            listener.onPlaybackFailed();
            return;
        }
        proxy.setHandler(this, PROXY_MESSAGE);
        String encoded = Base64.encodeToString(url.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        libVlc.playMRL("http://127.0.0.1:" + proxy.getPort()
                + (reconnect ? "/reconnect?url=" : "/proxy?url=") + encoded);
        listener.showProgress();

        removeMessages(UPDATE_MESSAGE);
        sendEmptyMessageDelayed(UPDATE_MESSAGE, UPDATE_INTERVAL);
    }

    public void pause() {
        libVlc.pause();
    }

    public void resume() {
        libVlc.play();
    }

    public boolean isPlaying() {
        return libVlc.isPlaying();
    }

    /** A stream is open (opening, playing, buffering or paused). */
    public boolean isRunning() {
        return libVlc.isRunning();
    }

    /** Stop playback; once stopped the listener is asked to close. */
    public void stop() {
        closing = true;
        libVlc.stop();
    }

    public void release() {
        released = true;
        removeCallbacksAndMessages(null);
        libVlc.destroy();
        if (display != null) {
            display.getSurfaceView().getHolder().removeCallback(this);
        }
        libVlc.detachSurface();
    }

    public void onConfigurationChanged() {
        changeSurfaceLayout();
    }

    public void selectAudioTrack(int id) {
        libVlc.setAudioTrack(id);
        update();
    }

    public void selectSubtitleTrack(int id) {
        libVlc.setSpuTrack(id);
        update();
    }

    /**
     * Fit the surface to the video's aspect within the display; full width in portrait. Nothing
     * while the video size is not known.
     */
    private void changeSurfaceLayout() {
        int videoWidth = libVlc.getVideoWidth();
        int videoHeight = libVlc.getVideoHeight();
        if (display == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        double width = display.getDisplayWidth();
        double height = display.getDisplayHeight();
        double aspect = (double) videoWidth / videoHeight;
        if (display.isPortrait() || width / height < aspect) {
            height = width / aspect;
        } else {
            width = height * aspect;
        }
        SurfaceView surfaceView = display.getSurfaceView();
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = (int) Math.ceil(width);
        params.height = (int) Math.ceil(height);
        surfaceView.setLayoutParams(params);
        surfaceView.invalidate();
    }

    private void update() {
        if (released || !libVlc.isRunning()) {
            return;
        }
        listener.updateTrackMenus(!libVlc.isPlaying(), libVlc.getTime(), windowEnd - windowStart,
                streamStart, windowEnd,
                libVlc.getAudioTrackDescription(), libVlc.getAudioTrack(),
                libVlc.getSpuTrackDescription(), libVlc.getSpuTrack(),
                bitrates, bitrateIndex, qualityForced);
    }

    @Override
    public void handleMessage(Message msg) {
        if (released) {
            return;
        }
        switch (msg.what) {
            case UPDATE_MESSAGE:
                update();
                sendEmptyMessageDelayed(UPDATE_MESSAGE, UPDATE_INTERVAL);
                break;
            case PROXY_MESSAGE:
                switch (msg.arg1) {
                    case 2:
                        MediaPlaylistUpdateMessage playlist = (MediaPlaylistUpdateMessage) msg.obj;
                        windowStart = playlist.getStartTime();
                        windowEnd = playlist.getEndTime();
                        bitrates = playlist.getBitrates();
                        bitrateIndex = playlist.getBitrateIndex();
                        qualityForced = playlist.isQualityForced();
                        break;
                    case 3:
                        // the proxy applied a change: continue on the stream it kept
                        ReconnectMessage reconnect = (ReconnectMessage) msg.obj;
                        play(reconnect.getUrl(), true);
                        break;
                    case 4:
                        streamStart = ((ReconnectMessage) msg.obj).getPosition();
                        break;
                    default:
                        // 1: the proxy gave up on the stream; the decoder sees its end
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEvent(int event) {
        if (released) {
            return;
        }
        switch (event) {
            case LibVLC.MediaPlayerOpening:
            case LibVLC.MediaPlayerBuffering:
                listener.showProgress();
                break;
            case LibVLC.MediaPlayerPlaying:
                listener.onPlaybackStarted();
                changeSurfaceLayout();
                update();
                break;
            case LibVLC.MediaPlayerPaused:
                listener.onPlaybackStopped();
                break;
            case LibVLC.MediaPlayerStopped:
                if (closing) {
                    closing = false;
                    listener.onCloseRequested();
                } else {
                    listener.onPlaybackStopped();
                }
                break;
            case LibVLC.MediaPlayerEndReached:
                listener.onExitRequested();
                break;
            case LibVLC.MediaPlayerEncounteredError:
                listener.onPlaybackFailed();
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        libVlc.attachSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        changeSurfaceLayout();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        libVlc.detachSurface();
    }

    /**
     * Posted on back press while the player runs: stops playback; once stopped the player asks its
     * screen to close (HlsPlayerEventListener.onCloseRequested).
     */
    public static class StopPlayback implements Runnable {
        private final HlsPlayer player;

        public StopPlayback(HlsPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            player.stop();
        }
    }
}
