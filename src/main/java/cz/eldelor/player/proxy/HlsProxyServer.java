/*
 * Runs a loopback-only HTTP server whose single background thread accepts one client at a time,
 * reads a GET request, and streams decrypted HLS segment bytes from an HlsChunkQueue straight into
 * the socket. A queue is created per /proxy request, or taken from currentQueue on /reconnect, and
 * is given a listener that forwards variant changes to the handler. When streaming ends while a
 * changeRequest is pending, the queue is kept, stopped, re-seeked and announced with a reconnect
 * message, so the client's next /reconnect continues from it. The bandwidth estimate outlives each
 * queue and is copied across restart, so new queues start from a measured value.
 */
package cz.eldelor.player.proxy;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import cz.eldelor.player.proxy.message.ChangeRequestMessage;
import cz.eldelor.player.proxy.message.MediaPlaylistUpdateMessage;
import cz.eldelor.player.proxy.message.ReconnectMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.concurrent.locks.LockSupport;

/**
 * Mini local mini proxy server. Need for encrypted file decrypt,
 * send some playlist progress and bitrate data to GUI.
 */
public class HlsProxyServer implements Runnable {
    /** Single instance. */
    private static HlsProxyServer instance;

    /** Server socket. */
    private final ServerSocket serverSocket;

    /** Processing thread. */
    private final Thread serverThread;

    /** Server is accept client. */
    private volatile boolean accepting = true;

    /** Current playing queue. */
    private HlsChunkQueue currentQueue;

    /** Handler for passing messages to parent page. */
    private Handler handler;

    /** What property for handler message. */
    private int handlerWhat;

    /** Bandwidth estimate. Shared by all playlists and used for first connection.*/
    private double bandwidth;

    /** Change request while playing. */
    ChangeRequestMessage changeRequest;

    /**
     * Create server socket. Set default values and start server thread.
     *
     * @throws IOException on server socket create exception.
     */
    private HlsProxyServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        serverThread = new Thread(this);
        serverThread.start();
        bandwidth = 0;
    }

    /**
     * Get server instance. Initialize server socket and start server.
     *
     * @return Local HLS proxy server instance, or null when error.
     */
    public synchronized static HlsProxyServer getInstance() {
        // Creates the singleton lazily; if binding fails the method returns null and the next call
        // tries again.
        try {
            if (instance == null) {
                instance = new HlsProxyServer();
            }
        } catch (IOException e) {
            instance = null;
        }

        return instance;
    }

    /**
     * Shutdown server and return new instance.
     *
     * @return New instance
     */
    public synchronized static HlsProxyServer restart() {
        // The old bandwidth estimate is copied to the new server so its first queue does not start
        // from 0; shutdown clears instance first, so getInstance builds a fresh server.
        double bandwidth = 0;
        if (instance != null) {
            bandwidth = instance.bandwidth;
            instance.shutdown();
        }
        HlsProxyServer result = getInstance();
        if (result != null) {
            result.bandwidth = bandwidth;
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // Clients are served one after another: while one response is streaming, no other
        // connection is accepted. The loop ends once shutdown has interrupted the thread or closed
        // the server socket.
        while (!serverThread.isInterrupted() && !serverSocket.isClosed()) {
            try {
                // accept is blocking request so we can set flag accepting false when start accept
                accepting = true;
                final Socket socket = serverSocket.accept();
                accepting = false;
                if (!serverThread.isInterrupted() && socket != null && socket.isConnected() &&
                        !socket.isClosed() && !socket.isInputShutdown() && !socket.isOutputShutdown()) {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        OutputStream outputStream = socket.getOutputStream();

                        String method = null;
                        String uri = null;
                        String line = reader.readLine();
                        // At end of stream readLine gives null and the tokenizer throws, which
                        // lands in the outer catch and yields a 500 response.
                        StringTokenizer st = new StringTokenizer(line);
                        // A request line with fewer tokens leaves method or uri null, which later
                        // leads to a 400 response.
                        try {
                            method = st.nextToken().trim();
                            uri = st.nextToken().trim();

                            //skip protocol
                            st.nextToken().trim();
                        } catch (NoSuchElementException ignored) {
                            String.format("Request header line error: %s", line);
                        }

                        ArrayList<Pair<String, String>> headers = new ArrayList<>();
                        // Reads headers up to the blank line or end of stream; a line without a
                        // colon is skipped, and the value is only the text between the first and
                        // second colon.
                        do {
                            line = reader.readLine();
                            if (!TextUtils.isEmpty(line)) {
                                String name = "";
                                String value = "";

                                st = new StringTokenizer(line, ":");
                                try {
                                    name = st.nextToken().trim();
                                    value = st.nextToken().trim();

                                    headers.add(new Pair<>(name, value));
                                } catch (NoSuchElementException ignored) {
                                    String.format("Header parse error %s", line);
                                }
                            } else {
                                break;
                            }
                        } while (true);

                        if (!TextUtils.isEmpty(method)) {
                            switch (method.toUpperCase()) {
                                case "GET":
                                    if (!TextUtils.isEmpty(uri)) {
                                        HlsChunkQueue queue = null;
                                        // Both prefixes are 11 characters long; for
                                        // "/proxy?url=X&startTime=5000" the start time becomes
                                        // 5000 and the encoded part X, and without the suffix it
                                        // stays -1. A start time that is not a number throws and
                                        // ends in a 500 response.
                                        if (uri.startsWith("/proxy?url=")) {
                                            String urlEncoded = uri.substring(11);
                                            long startTime = -1;
                                            int startTimeIndex = urlEncoded.lastIndexOf("&startTime=");
                                            if (startTimeIndex >= 0) {
                                                startTime = Long.parseLong(urlEncoded.substring(startTimeIndex + 11));
                                                urlEncoded = urlEncoded.substring(0, startTimeIndex);
                                            }
                                            // The URL is URL-safe Base64 without padding or line
                                            // breaks, turned into a string with the platform
                                            // default charset.
                                            String url = new String(Base64.decode(urlEncoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));

                                            if (!TextUtils.isEmpty(url)) {
                                                queue = new HlsChunkQueue(url, bandwidth, startTime);
                                            }
                                        }

                                        // A reconnect reuses the queue left stopped and seeked by
                                        // a change request only when the decoded URL equals its
                                        // master playlist URL; otherwise a new queue starts at -1.
                                        if (uri.startsWith("/reconnect?url=")) {
                                            String urlEncoded = uri.substring(15);
                                            String url = new String(Base64.decode(urlEncoded, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));

                                            if (!TextUtils.isEmpty(url)) {
                                                if (currentQueue != null && currentQueue.masterPlaylist.url.equals(url)) {
                                                    queue = currentQueue;
                                                } else {
                                                    queue = new HlsChunkQueue(url, bandwidth, -1);
                                                }
                                            }
                                        }

                                        if (queue != null) {
                                            queue.playlistUpdateListener = new HlsChunkQueue.OnMediaPlaylistUpdateListener() {
                                                @Override
                                                public final void onPlaylistUpdate(boolean live, long startTime, long endTime, long targetDuration, int[] bitrates, int bitrateIndex, boolean qualityForced) {
                                                    // Playlist updates reach the handler with arg1 2.
                                                    sendMessage(2, new MediaPlaylistUpdateMessage(live, startTime, endTime, targetDuration, bitrates, bitrateIndex, qualityForced));
                                                }
                                            };

                                            // Cleared as soon as streaming starts, so a later
                                            // reconnect cannot pick up this queue unless a change
                                            // request stores it again below.
                                            currentQueue = null;
                                            // HTTP/1.0 with Connection: close and no
                                            // Content-Length, so the body ends when the socket is
                                            // closed.
                                            String protocol = "HTTP/1.0 200 OK";
                                            outputStream.write((protocol + "\r\n" +
                                                    "Content-Type: application/octet-stream\r\n" +
                                                    "Connection: close\r\n" +
                                                    "Allow: GET\r\n" +
                                                    "Cache-Control: no-cache\r\n" +
                                                    "Access-Control-Allow-Origin: *\r\n" +
                                                    "\r\n").getBytes());

                                            boolean firstWrite = true;
                                            try {
                                                // Keeps streaming while chunks remain or the
                                                // playlist has not ended, until the queue is
                                                // finished or the thread is interrupted. A client
                                                // that goes away shows up as an IOException from
                                                // write, which ends the loop through the catch
                                                // below.
                                                while ((!queue.ended || !queue.isEmpty()) && !queue.finished && socket.isConnected() && !socket.isOutputShutdown() && !serverThread.isInterrupted()) {
                                                    if (!queue.isEmpty()) {
                                                        // takeChunk also starts the next download when the
                                                        // queue is idle, so about chunkLimit chunks stay
                                                        // buffered ahead of the client.
                                                        HlsChunkQueue.Chunk chunk = queue.takeChunk();
                                                        // Chunks with null data only mark a start time after
                                                        // a seek or variant switch and are not written.
                                                        if (chunk.data != null) {
                                                            if (firstWrite) {
                                                                firstWrite = false;
                                                                // The first written chunk's start time is reported
                                                                // with arg1 4; it can be earlier than the requested
                                                                // time because scheduleSegment picks the segment
                                                                // before the asked point.
                                                                sendMessage(4, new ReconnectMessage(null, chunk.startTime));
                                                            }

                                                            outputStream.write(chunk.data);
                                                            // Stored on the server so the next queue, even after
                                                            // restart, starts from this estimate.
                                                            bandwidth = queue.currentBandwidth();
                                                        }
                                                    } else {
                                                        // wait for the next chunk without spinning a core
                                                        LockSupport.parkNanos(10000000);
                                                    }
                                                }
                                            } catch (IOException ignore) {
                                            }

                                            queue.playlistUpdateListener = null;

                                            // With a change pending, the queue is kept as
                                            // currentQueue and stopped; once downloads have
                                            // stopped, the listener applies any forced variant,
                                            // seeks (null position meaning the current one) and
                                            // sends arg1 3 with the URL and the position the
                                            // client should reconnect at.
                                            if (changeRequest != null) {
                                                currentQueue = queue;

                                                currentQueue.stop(new HlsChunkQueue.OnStopListener() {
                                                    @Override
                                                    public final void onStopped(HlsChunkQueue queue) {
                                                        if (changeRequest.getVariantIndex() != null) {
                                                            queue.setForcedVariant(changeRequest.getVariantIndex());
                                                        }
                                                        long stream = queue.seek(changeRequest.getPosition());
                                                        changeRequest = null;
                                                        sendMessage(3, new ReconnectMessage(queue.masterPlaylist.url, stream));
                                                    }

                                                });
                                            }

                                            // Without a pending change the queue is stopped with
                                            // no listener, which ends its downloads for good.
                                            if (currentQueue == null || serverThread.isInterrupted()) {
                                                queue.stop(null);
                                            }

                                            // finished is set when the playlist loaded empty or no
                                            // chunk could be downloaded, and is reported with arg1
                                            // 1.
                                            if (queue.finished) {
                                                sendMessage(1, null);
                                            }

                                        } else {
                                            sendBadRequest(socket);
                                        }
                                    } else {
                                        sendBadRequest(socket);
                                    }
                                    break;
                                default:
                                    // Any method other than GET gets a 405 with the allowed
                                    // method.
                                    outputStream.write(("HTTP/1.0 405 Method Not Allowed\r\n" +
                                            "Allow: GET\r\n" +
                                            "\r\n").getBytes());
                                    break;
                            }
                        } else {
                            sendBadRequest(socket);
                        }

                        closeSocket(socket);
                    } catch (final Exception e) {
                        if (!serverThread.isInterrupted()) {
                            try {
                                if (!serverThread.isInterrupted() && socket != null && socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown()) {
                                    socket.getOutputStream().write(("HTTP/1.0 500 Internal Server Error\r\n" +
                                            "\r\n").getBytes());
                                }
                            } catch (IOException ignore) {
                            }
                            closeSocket(socket);
                        }
                    }
                } else {
                    closeSocket(socket);
                }
            } catch (IOException e) {
                // accept throws when shutdown closes the server socket or the socket fails;
                // shutdown then runs again, and the closed socket ends the loop.
                accepting = false;
                shutdown();
            }
        }
    }

    /**
     * Send bad request for client, when request url or smth else not found.
     *
     * @param socket Client socket.
     */
    private static void sendBadRequest(Socket socket) {
        try {
            if (socket != null && socket.isConnected() && !socket.isClosed() && !socket.isOutputShutdown()) {
                socket.getOutputStream().write(("HTTP/1.0 400 Bad Request\r\n" +
                        "\r\n").getBytes());
            }
        } catch (IOException ignore) {
        }
    }

    /**
     * Safe close socket.
     *
     * @param socket Socket to close.
     */
    private synchronized void closeSocket(Socket socket) {
        // Flushes and closes output before input and the socket, and ignores errors because the
        // client may already be gone.
        if (socket != null && socket.isConnected() && !socket.isClosed()) {
            try {
                if (!socket.isOutputShutdown()) {
                    socket.getOutputStream().flush();
                    socket.getOutputStream().close();
                }

                if (!socket.isInputShutdown()) {
                    socket.getInputStream().close();
                }

                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Shutdown local server with stopping all threads.
     */
    public final synchronized void shutdown() {
        // a server being replaced by restart() must not clear its successor
        if (instance == this) {
            instance = null;
        }
        setHandler(null, 0);

        // Closing the socket is what releases the thread blocked in accept, since interrupt alone
        // does not; the thread's own repeat call to shutdown then finds the socket closed and does
        // nothing more.
        if (!serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException ignore) {
            }
        }

        if (serverThread != null && serverThread.isAlive() && !serverThread.isInterrupted()) {
            serverThread.interrupt();
        }
    }

    /**
     * Port of the local server socket.
     *
     * @return Port number.
     */
    public final int getPort() {
        // The port the system assigned when the socket was bound.
        return serverSocket.getLocalPort();
    }

    /**
     * Set handler to pass data to parent.
     *
     * @param handler Handler.
     */
    public final void setHandler(Handler handler, int what) {
        // Not synchronized: handler and what are written one after the other, so a message sent in
        // between can pair the new handler with the old what.
        this.handler = handler;
        handlerWhat = what;
    }

    /**
     * Send message to handler.
     *
     * @param arg1 arg1 of message.
     * @param obj  obj of message.
     */
    private void sendMessage(int arg1, Object obj) {
        if (handler != null) {
            // The what value comes from setHandler and arg1 carries the event code: 1 load failed,
            // 2 playlist update, 3 reconnect after a change, 4 first chunk position.
            Message message = handler.obtainMessage(handlerWhat);
            message.arg1 = arg1;
            message.obj = obj;
            handler.sendMessage(message);
        }
    }
}
