package cz.eldelor.player.parser;

import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Parsing of master and media playlists: variant order, keys and IVs, live reloads. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves the texts by path on 127.0.0.1 and counts the key requests; returns the base url. */
    private String serve(Map<String, String> texts, AtomicInteger keyRequests) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String text = texts.get(exchange.getRequestURI().getPath());
            byte[] body = text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
            keyRequests.addAndGet(exchange.getRequestURI().getPath().equals("/key") ? 1 : 0);
            exchange.sendResponseHeaders(text == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void masterVariantsAscendWithTheirKeyFetchedOnce() throws Exception {
        Map<String, String> texts = new HashMap<>();
        texts.put("/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:PROGRAM-ID=1,BANDWIDTH=3000000,CODECS=\"avc1,mp4a\"\nhi.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=800000\n/lo.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=1500000\nmid.m3u8\n");
        String media = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:7\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"/key\",IV=0x000102030405060708090a0b0c0d0e0f\n#EXTINF:10.0,\na.ts\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"/key\"\n#EXTINF:9.5,\nb.ts\n#EXT-X-ENDLIST\n";
        texts.put("/hi.m3u8", media);
        texts.put("/lo.m3u8", media);
        texts.put("/mid.m3u8", media);
        texts.put("/key", "0123456789abcdef");
        AtomicInteger keyRequests = new AtomicInteger();
        String base = serve(texts, keyRequests);

        HlsMasterPlaylist master = new HlsMasterPlaylist(base + "/master.m3u8", new OkHttpClient());
        master.load();
        int[] bandwidths = new int[3];
        for (int i = 0; i < 3; i++) {
            bandwidths[i] = master.getMediaPlaylists().get(i).bandwidth;
        }
        assertArrayEquals(new int[]{800000, 1500000, 3000000}, bandwidths);
        assertEquals(1, keyRequests.get());
        MediaPlaylist lo = master.getMediaPlaylists().get(0);
        assertFalse(lo.live);
        assertEquals(base + "/a.ts", lo.segments.get(0).url);
        assertEquals("0x000102030405060708090a0b0c0d0e0f", lo.segments.get(0).iv);
        // without an IV attribute the media sequence number is the IV
        assertEquals(String.format("%032x", 8), lo.segments.get(1).iv);
        assertArrayEquals("0123456789abcdef".getBytes(StandardCharsets.ISO_8859_1), lo.segments.get(1).key);
        assertEquals(10000, lo.segments.get(1).startTime);
        assertEquals(19500, lo.duration);
    }

    @Test
    public void liveReloadsKeepTheTimesOfTheSegmentsTheyHad() throws Exception {
        MediaPlaylist playlist = new MediaPlaylist("http://127.0.0.1/live.m3u8", 0);
        playlist.parse(live(100, "2026-01-01T10:00:00.000Z"), null, null);
        assertEquals(1767261600000L, playlist.startTime);
        assertTrue(playlist.live);

        // the clock of the programme dates moved, the segments already known did not
        playlist.parse(live(102, "2026-01-01T10:00:20.500Z"), null, null);
        assertEquals(1767261620000L, playlist.segments.get(0).startTime);
        assertEquals(1767261650000L, playlist.segments.get(3).startTime);
        assertFalse(playlist.resetPending);

        // segments missed between two reloads are counted in
        playlist.parse(live(110, null), null, null);
        assertEquals(1767261700000L, playlist.segments.get(0).startTime);

        // a sequence going back is a new stream
        playlist.parse(live(3, "2026-01-01T12:00:00.000Z"), null, null);
        assertTrue(playlist.resetPending);
        assertEquals(1767268800000L, playlist.startTime);
    }

    /** A live playlist of four 10-second segments from the sequence, with a programme date or not. */
    private static String live(int sequence, String date) {
        StringBuilder text = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (int i = 0; i < 4; i++) {
            text.append(i == 0 && date != null ? "#EXT-X-PROGRAM-DATE-TIME:" + date + "\n" : "")
                    .append("#EXTINF:10.0,\n").append(sequence + i).append(".ts\n");
        }
        return text.toString();
    }
}
