package cz.eldelor.player.parser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Live media playlists reloaded: segment times stay, missed segments are counted in, a restart resets. */
public class PlaylistTest {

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
