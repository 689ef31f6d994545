/*
 * Tests the HLS master and media parsing, the chunk queue, AES-128 decryption, the local proxy and
 * the player against a com.sun HttpServer on a free port that answers fixed bodies by path. Some
 * tests call the classes directly; others read the proxy's /proxy?url= answer over a raw socket.
 * failOnce is shared between the server's handler and the tests, so a test can make one path fail
 * with a single 503. After each test, both the HTTP server and the proxy are stopped, so the next
 * test starts with none left running.
 */
package cz.eldelor.player.proxy;

import android.util.Base64;

import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cz.eldelor.AppTestBase;
import cz.eldelor.player.HlsPlayer;
import cz.eldelor.player.HlsPlayerEventListener;
import cz.eldelor.player.parser.HlsMasterPlaylist;
import cz.eldelor.player.parser.MediaPlaylist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * The proxy's rules: variants in order and the first chosen by bandwidth, AES-128 decryption, a retried error
 * answer, the position kept on a change, a restart, a refused sign.
 */
public class ProxyTest extends AppTestBase {

    private HttpServer server;

    /** Paths answered once with an error before their body. */
    private final Set<String> failOnce = new HashSet<>();

    @After
    public void stopServers() {
        if (server != null) {
            // Stops at once, without waiting for exchanges in progress.
            server.stop(0);
        }
        HlsProxyServer.getInstance().shutdown();
    }

    /** Serves the bodies by path on 127.0.0.1, counting the key's requests; returns the base url. */
    private String serve(Map<String, byte[]> bodies, AtomicInteger keys) throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 uses the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // Only requests for the exact path /key are counted.
            keys.addAndGet(exchange.getRequestURI().getPath().equals("/key") ? 1 : 0);
            // remove is true only on the first request for the path, so the retry gets the real
            // body.
            if (failOnce.remove(exchange.getRequestURI().getPath())) {
                // The 503 declares a 4-byte body, matching "busy".
                exchange.sendResponseHeaders(503, 4);
                exchange.getResponseBody().write(text("busy"));
            } else {
                // An unknown path gets 404; a length of -1 tells HttpServer to send no body.
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                exchange.getResponseBody().write(body == null ? new byte[0] : body);
            }
            // Closing ends the exchange, which completes the response.
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] text(String text) {
        // ISO-8859-1 maps each character to exactly one byte, so text bodies and the proxy's bytes
        // compare byte for byte.
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void masterVariantsAscendWithTheirKeyFetchedOnce() throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        // The variants are listed as 3 M, 800 k and 1.5 M. /lo.m3u8 is an absolute path; the
        // others are relative to the master.
        bodies.put("/master.m3u8", text("#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=3000000,CODECS=\"avc1,mp4a\"\nhi.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000\n/lo.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1500000\nmid.m3u8\n"));
        // Media sequence 7 with two segments: the first has an explicit IV, and the second has a
        // key line without one.
        byte[] media = text("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:7\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"/key\",IV=0x000102030405060708090a0b0c0d0e0f\n#EXTINF:10.0,\na.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"/key\"\n#EXTINF:9.5,\nb.ts\n#EXT-X-ENDLIST\n");
        for (String variant : new String[]{"/hi.m3u8", "/lo.m3u8", "/mid.m3u8"}) {
            bodies.put(variant, media);
        }
        AtomicInteger keys = new AtomicInteger();
        bodies.put("/key", text("0123456789abcdef"));
        String base = serve(bodies, keys);

        HlsMasterPlaylist master = new HlsMasterPlaylist(base + "/master.m3u8", new OkHttpClient());
        master.load();
        int[] bandwidths = new int[3];
        for (int i = 0; i < 3; i++) {
            bandwidths[i] = master.getMediaPlaylists().get(i).bandwidth;
        }
        // Variants come out sorted by bandwidth, lowest first.
        assertArrayEquals(new int[]{800000, 1500000, 3000000}, bandwidths);
        // Three variants and two key lines share one key URI, and it is fetched once.
        assertEquals(1, keys.get());
        MediaPlaylist lo = master.getMediaPlaylists().get(0);
        // The relative a.ts is resolved against the playlist's base url.
        assertEquals(base + "/a.ts", lo.segments.get(0).url);
        assertEquals("0x000102030405060708090a0b0c0d0e0f", lo.segments.get(0).iv);
        // The first segment is number 7, so the second is 8, written as 32 hex digits.
        assertEquals(String.format("%032x", 8), lo.segments.get(1).iv); // no IV attribute: the sequence number
        assertArrayEquals(text("0123456789abcdef"), lo.segments.get(1).key);
        // The second segment starts after the first's 10 s, at 10,000 ms.
        assertEquals(10000, lo.segments.get(1).startTime);
        // 10 s plus 9.5 s gives 19,500 ms.
        assertEquals(19500, lo.duration);
        // #EXT-X-ENDLIST makes the playlist non-live.
        assertFalse(lo.live);
    }

    @Test
    public void firstVariantNeedsHalfAgainItsBitrate() throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put("/master.m3u8", text("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=4000000\n4.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1000000\n1.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2000000\n2.m3u8\n"));
        for (String variant : new String[]{"1", "2", "4"}) {
            bodies.put("/" + variant + ".m3u8", text("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\ns.ts\n#EXT-X-ENDLIST\n"));
        }
        String master = serve(bodies, new AtomicInteger()) + "/master.m3u8";
        // With no estimate, the lowest variant is chosen.
        assertEquals("1000000 of [1000000, 2000000, 4000000]", firstChoice(master, 0));
        // 2,999,999 is below 1.5 × 2,000,000 = 3,000,000, so 1 M is chosen.
        assertEquals("1000000 of [1000000, 2000000, 4000000]", firstChoice(master, 2999999));
        // Exactly 3,000,000 is enough for 2 M.
        assertEquals("2000000 of [1000000, 2000000, 4000000]", firstChoice(master, 3000000));
        // 6,000,000 equals 1.5 × 4,000,000, so the top variant is taken.
        assertEquals("4000000 of [1000000, 2000000, 4000000]", firstChoice(master, 6000000));
    }

    /** The variant a new queue chooses first with the bandwidth estimate, among the bitrates it reports. */
    private String firstChoice(String master, double bandwidth) {
        AtomicReference<String> choice = new AtomicReference<>();
        // The queue starts loading on its own once it is made; the test never starts it.
        HlsChunkQueue queue = new HlsChunkQueue(master, bandwidth, -1);
        // compareAndSet keeps only the first report, which is the first choice.
        queue.playlistUpdateListener = (live, start, end, duration, bitrates, index, forced) ->
                choice.compareAndSet(null, bitrates[index] + " of " + Arrays.toString(bitrates));
        host.waitFor("the first choice", () -> choice.get() != null, 10000);
        // The queue is stopped so it fetches nothing further after the test.
        queue.stop(null);
        return choice.get();
    }

    @Test
    public void proxyDecryptsSegmentsWithTheirExplicitIvs() throws Exception {
        byte[] key = text("0123456789abcdef");
        // 188 × 8 = 1,504 bytes, a multiple of 16, as AES/CBC/NoPadding needs.
        byte[] plain = new byte[188 * 8];
        // A seeded Random gives the same bytes on every run.
        new Random(8).nextBytes(plain);
        // IVs with leading zero bytes and with the top bit set (a sign byte for BigInteger)
        String[] ivs = {"0x0000000000000000000000000000002a", "0xff0102030405060708090a0b0c0d0e0f"};
        Map<String, byte[]> bodies = new HashMap<>();
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < ivs.length; i++) {
            // The key URI "key" is relative, resolved to /key.
            media.append("#EXT-X-KEY:METHOD=AES-128,URI=\"key\",IV=").append(ivs[i]).append("\n#EXTINF:10,\n").append(i).append(".ts\n");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // The "01" prefix keeps the IV's leading zero bytes and prevents a sign byte, giving
            // 17 bytes, so the spec below takes bytes 1 to 16 as the IV.
            byte[] iv = new BigInteger("01" + ivs[i].substring(2), 16).toByteArray();
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv, 1, 16));
            bodies.put("/" + i + ".ts", cipher.doFinal(plain));
        }
        bodies.put("/media.m3u8", text(media.append("#EXT-X-ENDLIST\n").toString()));
        bodies.put("/key", key);
        // The expected output is the plain bytes twice, since both segments decrypt to them back
        // to back.
        byte[] twice = Arrays.copyOf(plain, plain.length * 2);
        System.arraycopy(plain, 0, twice, plain.length, plain.length);
        assertArrayEquals(twice, stream(serve(bodies, new AtomicInteger()) + "/media.m3u8"));
    }

    /** The body the proxy serves for the playlist url, read to its end. */
    private byte[] stream(String url) throws Exception {
        // restart gives a fresh proxy, and its port is read from it.
        int port = HlsProxyServer.restart().getPort();
        AtomicReference<byte[]> answer = new AtomicReference<>();
        new Thread(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                // The url is Base64 URL-safe, without line breaks or padding, so it fits in the
                // query.
                socket.getOutputStream().write(text("GET /proxy?url=" + Base64.encodeToString(url.getBytes(),
                        Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + " HTTP/1.0\r\n\r\n"));
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                // Reads byte by byte until the proxy closes the connection.
                for (int b; (b = in.read()) >= 0; ) {
                    all.write(b);
                }
                answer.set(all.toByteArray());
            } catch (Exception e) {
                // An empty answer on failure still ends the wait below.
                answer.set(new byte[0]);
            }
        }).start();
        host.waitFor("the stream's end", () -> answer.get() != null, 10000);
        // The body starts after the blank line closing the headers; as ISO-8859-1, string offsets
        // equal byte offsets.
        int body = new String(answer.get(), StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n") + 4;
        return Arrays.copyOfRange(answer.get(), body, answer.get().length);
    }

    @Test
    public void twoStreamsDecryptAtOnce() throws Exception {
        // 188 × 64 = 12,032 bytes, again a multiple of 16.
        byte[] plain = new byte[188 * 64];
        new Random(21).nextBytes(plain);
        byte[][] keys = {text("0123456789abcdef"), text("fedcba9876543210")};
        byte[][] encrypted = new byte[2][];
        Thread[] threads = new Thread[2];
        AtomicInteger wrong = new AtomicInteger();
        for (int i = 0; i < 2; i++) {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Each stream is encrypted with its own key and an all-zero IV.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keys[i], "AES"), new IvParameterSpec(new byte[16]));
            encrypted[i] = cipher.doFinal(plain);
            int stream = i;
            threads[i] = new Thread(() -> {
                for (int n = 0; n < 2000; n++) {
                    // Each thread decrypts its own stream 2,000 times and counts any result that
                    // differs from the plain bytes.
                    wrong.addAndGet(Arrays.equals(plain, Aes128Utils.decrypt(encrypted[stream], keys[stream], null)) ? 0 : 1);
                }
            });
        }
        for (Thread thread : threads) {
            thread.start();
        }
        for (Thread thread : threads) {
            // Each thread gets at most 20 s to finish.
            thread.join(20000);
        }
        assertEquals(0, wrong.get());
    }

    @Test
    public void aSegmentAnsweredWithAnErrorIsDownloadedAgain() throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put("/media.m3u8", text("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\n0.ts\n#EXTINF:10,\n1.ts\n#EXT-X-ENDLIST\n"));
        bodies.put("/0.ts", text("first segment"));
        bodies.put("/1.ts", text("second segment"));
        // The first segment is answered once with 503; its body must still arrive, in order,
        // before the second.
        failOnce.add("/0.ts");
        assertEquals("first segmentsecond segment",
                new String(stream(serve(bodies, new AtomicInteger()) + "/media.m3u8"), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aChangeKeepingThePositionResumesAtTheSegmentItDropped() throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        // Five 10-second segments, each one byte holding its own index, so the data shows which
        // segment arrived.
        for (int i = 0; i < 5; i++) {
            media.append("#EXTINF:10,\n").append(i).append(".ts\n");
            bodies.put("/" + i + ".ts", new byte[]{(byte) i});
        }
        bodies.put("/media.m3u8", text(media.append("#EXT-X-ENDLIST\n").toString()));
        // An estimate of 0 picks the lowest variant, here the only playlist.
        HlsChunkQueue queue = new HlsChunkQueue(serve(bodies, new AtomicInteger()) + "/media.m3u8", 0, -1);
        host.waitFor("three segments queued", () -> queue.size() == 3, 10000);
        // the proxy writes them all; the fourth is downloading when a change with no position stops the queue
        for (int i = 0; i < 3; i++) {
            queue.takeChunk();
        }
        AtomicReference<Long> resumed = new AtomicReference<>();
        // stop with a callback restarts the queue, and seek(null) gives the position it resumes
        // from.
        queue.stop(stopped -> resumed.set(stopped.seek(null)));
        host.waitFor("the segment after the change", () -> !queue.isEmpty(), 10000);
        // Three segments of 10 s each, so resuming at 30,000 ms starts again at the fourth
        // segment.
        assertEquals(30000, (long) resumed.get());
        assertEquals(30000, queue.getFirst().startTime);
        // The segment holding byte 3 is the fourth, index 3.
        assertArrayEquals(new byte[]{3}, queue.getFirst().data);
        queue.stop(null);
    }

    @Test
    public void aRestartedServerStaysTheInstanceOnceTheOldOneHasEnded() throws Exception {
        HlsProxyServer old = HlsProxyServer.getInstance();
        // The private serverThread field is read by reflection, so the test can watch and join the
        // old thread.
        Field field = HlsProxyServer.class.getDeclaredField("serverThread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(old);
        // Waits until the old thread is blocked in accept, so the restart happens while it is
        // serving.
        host.waitFor("the old server accepting", () -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getMethodName().equals("accept")), 10000);
        HlsProxyServer server;
        // the old server's thread ends only once the new one is stored
        synchronized (old) {
            server = HlsProxyServer.restart();
        }
        // Waits up to 10 s for the old thread to end before checking.
        thread.join(10000);
        // The old thread ending must not replace or clear the instance restart stored.
        assertSame(server, HlsProxyServer.getInstance());
    }

    @Test
    public void playerFailsOnARefusedSign() throws Exception {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        // The sign is refused with a future expiry, and also with one long past.
        assertEquals("onPlaybackFailed", play("http://as.iptv.example:8116/news24/stream.m3u8?type=live&sign=0123&expires=" + expires));
        assertEquals("onPlaybackFailed", play("http://as.iptv.example:8116/news24/stream.m3u8?type=live&sign=0123&expires=1000"));
    }

    /** The first of onPlaybackStarted (playing) and onPlaybackFailed the player reports for the url. */
    private String play(String url) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        // A dynamic proxy implements the listener, answering null to every call and keeping the
        // name of the first outcome.
        HlsPlayer player = new HlsPlayer(RuntimeEnvironment.getApplication(), (HlsPlayerEventListener) java.lang.reflect.Proxy
                .newProxyInstance(getClass().getClassLoader(), new Class<?>[]{HlsPlayerEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().matches("onPlaybackStarted|onPlaybackFailed")) {
                        outcome.compareAndSet(null, method.getName());
                    }
                    return null;
                }));
        // The test adds the dt and maxbitrate parameters to the url it is given.
        player.play(url + "&dt=android&maxbitrate=0", false);
        host.waitFor("the outcome", () -> outcome.get() != null, 10000);
        // The player is released before returning, so nothing keeps running after the test.
        player.release();
        return outcome.get();
    }
}
