package cz.eldelor.player.proxy.message;

/**
 * Message from the proxy: either the first data of a connection was written (no url, position is
 * the start time of that first chunk), or a change request was applied and the player should
 * reconnect to the master playlist url, the stream then starting at position. Times in ms.
 */
public class ReconnectMessage {
    private final String url;
    private final long position;

    public ReconnectMessage(String url, long position) {
        this.url = url;
        this.position = position;
    }

    public String getUrl() {
        return url;
    }

    public long getPosition() {
        return position;
    }
}
