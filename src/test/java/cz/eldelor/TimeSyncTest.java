/*
 * Checks the app's clock sync with the stub server. The first test resets serverTimeShift to
 * Long.MIN_VALUE, launches, and expects a HEAD request to the server root and a shift under 1.5
 * seconds. The second replaces the stub server on its port with a socket that holds each request
 * unanswered. It closes the app while the first HEAD hangs, then checks that no second HEAD
 * follows, and restarts the stub server on the same port.
 */
package cz.eldelor;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TimeSyncTest extends AppTestBase {

    @Test
    public void enteringTheForegroundTakesTheShiftFromTheServersDate() {
        // Long.MIN_VALUE marks the shift as unset, so the wait can see when the sync writes it.
        App.getInstance().serverTimeShift = Long.MIN_VALUE;
        host.launch();
        host.waitFor("the time sync", () -> App.getInstance().serverTimeShift != Long.MIN_VALUE, 10000);
        assertTrue(StubServer.requests().contains("HEAD http://127.0.0.1:" + StubServer.port() + "/"));
        // Both clocks are this machine's; the header has whole seconds, so the device is up to a
        // second ahead of it.
        long shift = App.getInstance().serverTimeShift;
        assertTrue(String.valueOf(shift), shift >= 0 && shift < 1500);
    }

    @Test
    public void aSyncFailingAfterTheAppLeftTheForegroundIsNotRetried() throws Exception {
        int port = StubServer.port();
        StubServer.stop();
        AtomicInteger heads = new AtomicInteger();
        CountDownLatch background = new CountDownLatch(1);
        // the server is unreachable: it takes each request and drops it unanswered, once the app has gone
        try (ServerSocket unreachable = new ServerSocket()) {
            // Set before bind, so the port the stub server has just released can be bound at once.
            unreachable.setReuseAddress(true);
            unreachable.bind(new InetSocketAddress("127.0.0.1", port));
            Thread accepting = new Thread(() -> {
                // Each accepted connection gets its own thread, so accept keeps running while
                // earlier requests hang.
                while (true) {
                    try {
                        Socket socket = unreachable.accept();
                        new Thread(() -> {
                            try (Socket request = socket) {
                                // Only the request line is read, and a HEAD increments the count.
                                // The handler then blocks on the latch, so the request is never
                                // answered.
                                if (new BufferedReader(new InputStreamReader(request.getInputStream())).readLine().startsWith("HEAD")) {
                                    heads.incrementAndGet();
                                }
                                background.await();
                            } catch (Exception ignored) {
                                // dropped
                            }
                        }).start();
                    } catch (Exception closed) {
                        // accept throws once the socket is closed, which ends the loop.
                        return;
                    }
                }
            });
            // As a daemon, the thread cannot keep the JVM alive.
            accepting.setDaemon(true);
            accepting.start();
            host.launch();
            host.waitFor("the time sync's request", () -> heads.get() == 1, 10000);
            host.close();
            // The held request is released only after the app is closed, so its failure arrives
            // once the app has left the foreground.
            background.countDown();
            // Gives a retry two seconds to show up as a second HEAD before the count is checked.
            host.settle(2000);
            assertEquals(1, heads.get());
            // the port is free for the server again only once the accepting thread has left accept()
            unreachable.close();
            accepting.join();
        } finally {
            // Runs even when an assertion fails, so the tests that follow find the stub server on
            // its usual port.
            StubServer.start(port);
        }
    }
}
