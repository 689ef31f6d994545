package cz.eldelor.player;

/**
 * Posted on back press while the player runs: stops playback; once stopped the player asks its
 * screen to close (HlsPlayerEventListener.onCloseRequested).
 */
public class HlsPlayer$8 implements Runnable {
    private final HlsPlayer player;

    public HlsPlayer$8(HlsPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        player.stop();
    }
}
