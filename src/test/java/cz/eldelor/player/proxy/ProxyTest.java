package cz.eldelor.player.proxy;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cz.eldelor.AppTestBase;
import cz.eldelor.player.HlsPlayer;
import cz.eldelor.player.HlsPlayerEventListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The proxy's rules: the first variant chosen by bandwidth, AES-128 decryption, a refused sign. */
public class ProxyTest extends AppTestBase {

    private HttpServer server;

    @After
    public void stopServers() {
        if (server != null) {
            server.stop(0);
        }
        HlsProxyServer.getInstance().shutdown();
    }

    private String serve(Map<String, byte[]> bodies) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            exchange.getResponseBody().write(body == null ? new byte[0] : body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void firstVariantNeedsHalfAgainItsBitrate() throws Exception {
        Map<String, byte[]> bodies = new HashMap<>();
        bodies.put("/master.m3u8", text("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=4000000\n4.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1000000\n1.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2000000\n2.m3u8\n"));
        for (String variant : new String[]{"1", "2", "4"}) {
            bodies.put("/" + variant + ".m3u8", text("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\ns.ts\n#EXT-X-ENDLIST\n"));
        }
        String master = serve(bodies) + "/master.m3u8";
        assertEquals("1000000 of [1000000, 2000000, 4000000]", firstChoice(master, 0));
        assertEquals("1000000 of [1000000, 2000000, 4000000]", firstChoice(master, 2999999));
        assertEquals("2000000 of [1000000, 2000000, 4000000]", firstChoice(master, 3000000));
        assertEquals("4000000 of [1000000, 2000000, 4000000]", firstChoice(master, 6000000));
    }

    /** The variant a new queue chooses first with the bandwidth estimate, among the bitrates it reports. */
    private String firstChoice(String master, double bandwidth) {
        AtomicReference<String> choice = new AtomicReference<>();
        HlsChunkQueue queue = new HlsChunkQueue(master, bandwidth, -1);
        queue.playlistUpdateListener = (live, start, end, duration, bitrates, index, forced) -> {
            List<Integer> list = new ArrayList<>();
            for (int bitrate : bitrates) {
                list.add(bitrate);
            }
            choice.compareAndSet(null, bitrates[index] + " of " + list);
        };
        host.waitFor("the first choice", () -> choice.get() != null, 10000);
        queue.stop(null);
        return choice.get();
    }

    @Test
    public void proxyDecryptsSegmentsWithTheirExplicitIvs() throws Exception {
        byte[] key = text("0123456789abcdef");
        byte[] plain = new byte[188 * 8];
        new Random(8).nextBytes(plain);
        // IVs with leading zero bytes and with the top bit set (a sign byte for BigInteger)
        String[] ivs = {"0x0000000000000000000000000000002a", "0xff0102030405060708090a0b0c0d0e0f"};
        Map<String, byte[]> bodies = new HashMap<>();
        StringBuilder media = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n");
        for (int i = 0; i < ivs.length; i++) {
            media.append("#EXT-X-KEY:METHOD=AES-128,URI=\"key\",IV=").append(ivs[i]).append("\n#EXTINF:10,\n").append(i).append(".ts\n");
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(new java.math.BigInteger("01" + ivs[i].substring(2), 16).toByteArray(), 1, 16));
            bodies.put("/" + i + ".ts", cipher.doFinal(plain));
        }
        bodies.put("/media.m3u8", text(media.append("#EXT-X-ENDLIST\n").toString()));
        bodies.put("/key", key);
        String url = serve(bodies) + "/media.m3u8";

        byte[] stream = readProxy("/proxy?url=" + Base64.encodeToString(url.getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(plain);
        expected.write(plain);
        assertArrayEquals(expected.toByteArray(), stream);
    }

    /** The body of the local proxy's answer, read while the app runs. */
    private byte[] readProxy(String path) throws Exception {
        AtomicReference<byte[]> body = new AtomicReference<>();
        int port = HlsProxyServer.restart().getPort();
        Thread reader = new Thread(() -> {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                OutputStream out = socket.getOutputStream();
                out.write(("GET " + path + " HTTP/1.0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                InputStream in = socket.getInputStream();
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    all.write(buffer, 0, n);
                }
                String answer = new String(all.toByteArray(), StandardCharsets.ISO_8859_1);
                body.set(java.util.Arrays.copyOfRange(all.toByteArray(), answer.indexOf("\r\n\r\n") + 4, all.size()));
            } catch (Exception e) {
                body.set(new byte[0]);
            }
        });
        reader.start();
        host.waitFor("the stream's end", () -> body.get() != null, 10000);
        return body.get();
    }

    @Test
    public void playerFailsOnARefusedSign() throws Exception {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        assertEquals("failed", play("http://as.iptv.example:8116/news24/stream.m3u8?type=live&sign=0123&expires=" + expires + "&dt=android"));
        assertEquals("failed", play("http://as.iptv.example:8116/news24/stream.m3u8?type=live&sign=0123&expires=1000&dt=android"));
    }

    /** How the player ends up playing the url: "failed", or "playing". */
    private String play(String url) throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        HlsPlayer player = new HlsPlayer(RuntimeEnvironment.getApplication(), new HlsPlayerEventListener() {
            public void showProgress() { }
            public void onPlaybackPaused() { outcome.compareAndSet(null, "playing"); }
            public void onPlaybackStopped() { }
            public void updateTrackMenus(boolean paused, long time, long length, long streamStart, long windowEnd,
                    Map<Integer, String> audio, int currentAudio, Map<Integer, String> subtitles, int currentSubtitle,
                    int[] bitrates, int bitrateIndex, boolean qualityForced) { }
            public void onPlaybackFailed() { outcome.compareAndSet(null, "failed"); }
            public void onCloseRequested() { }
            public void onExitRequested() { }
        });
        player.play(url + "&maxbitrate=0", false);
        host.waitFor("the outcome", () -> outcome.get() != null, 10000);
        player.release();
        return outcome.get();
    }
}
