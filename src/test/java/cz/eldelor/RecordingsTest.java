/*
 * Tests of the recordings screen and of one recording's detail, with the recordings set up through
 * the server's API before the screens are opened. Helpers open the list whether the app shows the
 * TV menu or is already on the list, which is the case after the player closes. The tests check
 * the free space derived from the server's stats, playing from the start or from the watched time
 * on this phone or on a box, deleting, the list's offline error and retry, and the cover of an
 * age-locked recording.
 */
package cz.eldelor;

import android.content.Intent;
import android.database.Cursor;

import com.google.gson.JsonObject;

import org.junit.Test;

import cz.eldelor.activity.EpisodeVideoActivity;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.TvDetailFragment;
import cz.eldelor.fragment.TvRecordingsFragment;
import cz.eldelor.model.rest.request.POSTRemoteNPVR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The account's recordings: the list with the free space, and one recording's detail. */
public class RecordingsTest extends TvTestBase {

    /** Records the last aired programme of that title (setup through the server) and gives it. */
    private JsonObject recorded(int channel, String title) throws Exception {
        // pastProgramme picks the last programme of that title already aired on the channel, and
        // the POST records it by its id.
        JsonObject p = pastProgramme(channel, title);
        api("POST", "/recordings/" + p.get("id").getAsLong(), "");
        return p;
    }

    private void openRecordings(String title) {
        // Either text is accepted because after the player closes the app returns to the list and
        // no longer shows the TV menu.
        host.waitFor("the TV menu or the recordings", () -> viewWithText("Recordings") != null || fragment() instanceof TvRecordingsFragment, 20000);
        if (!(fragment() instanceof TvRecordingsFragment)) {
            click(viewWithText("Recordings"));
        }
        host.waitFor("the recording " + title, () -> fragment() instanceof TvRecordingsFragment && viewWithText(title) != null, 10000);
    }

    /** Opens the detail from the list; after playing, the app is back on the list. */
    private void openDetail(String title) {
        openRecordings(title);
        click(viewWithText(title));
        host.waitFor("the recording's detail", () -> fragment() instanceof TvDetailFragment, 10000);
    }

    @Test
    public void recordingsListWithFreeSpace() throws Exception {
        openTv();
        String title = recorded(3, "Tom's Garden").get("title").getAsString();
        JsonObject stats = api("GET", "/recordings/stats", null).getAsJsonObject();
        // Free minutes are the total minus the used ones; 300 free minutes show as "5 h 0 min",
        // from 300 / 60 and 300 % 60.
        int free = stats.get("total_mins").getAsInt() - stats.get("used_mins").getAsInt();
        openRecordings(title);
        // The first list finds no channels in the EPG database; the query starts its update, and
        // the list shown again has the channel names.
        host.waitFor("the EPG database's channels", () -> {
            // Polls the guide database until its channel table has a row, with the cursor closed
            // after each check.
            try (Cursor c = host.current().getContentResolver().query(EpgContentProvider.buildEpgUri("channel"), null, null, null, null)) {
                return c.getCount() > 0;
            }
        }, 20000);
        // Leaving and reopening the list makes it show again, now with the channel names the first
        // query caused to be loaded.
        host.pressBack();
        openRecordings(title);
        host.waitFor("the free space", () -> viewWithText("Free space: " + free / 60 + " h " + free % 60 + " min") != null, 10000);
        click(viewWithText(title));
        host.waitFor("the recording's detail with its channel", () -> fragment() instanceof TvDetailFragment
                && viewWithText("Kids Zone") != null && viewWithText(title) != null, 10000);
    }

    @Test
    public void listWithoutNetworkShowsTheErrorAndRetryLoadsIt() throws Exception {
        openTv();
        String title = recorded(3, "Tom's Garden").get("title").getAsString();
        openOfflineThenRetry(() -> click(viewWithText("Recordings")));
        openRecordings(title);
    }

    @Test
    public void recordingDetailPlaysAndDeletes() throws Exception {
        openTv();
        JsonObject p = recorded(3, "Tom's Garden");
        long start = p.get("start").getAsLong();
        // The position is a clock time in milliseconds, 600 s after the start, so the detail
        // offers "Play from 00:10:00".
        api("POST", "/watching", "playing=npvr&id=" + p.get("id").getAsLong() + "&position=" + (start + 600) * 1000);
        openDetail(p.get("title").getAsString());

        // startedIntents is sized first so that waitForStart looks only at activities started by
        // this tap.
        int before = host.startedIntents.size();
        click(viewWithText("Play"));
        tapInDialog("This device");
        Intent play = waitForStart(EpisodeVideoActivity.class, before);
        // Plain Play starts at the recording's start, given in milliseconds.
        assertEquals(start * 1000, play.getLongExtra("mShiftedTime", -1));
        assertEquals(p.get("id").getAsInt(), play.getIntExtra("programID", -1));

        host.waitFor("the player closed", () -> !(host.current() instanceof EpisodeVideoActivity), 20000);
        openDetail(p.get("title").getAsString());
        before = host.startedIntents.size();
        click(viewWithText("Play from 00:10:00"));
        tapInDialog("This device");
        assertEquals((start + 600) * 1000, waitForStart(EpisodeVideoActivity.class, before).getLongExtra("mShiftedTime", -1));

        host.waitFor("the player closed", () -> !(host.current() instanceof EpisodeVideoActivity), 20000);
        openDetail(p.get("title").getAsString());
        click(viewWithText("Delete recording"));
        tapInDialog("Yes");
        // After deleting, the list must show that the title is gone and the free space is back to
        // 5 h.
        host.waitFor("the emptied list", () -> fragment() instanceof TvRecordingsFragment
                && viewWithText("Free space: 5 h 0 min") != null && viewWithText(p.get("title").getAsString()) == null, 10000);
    }

    @Test
    public void resumeOnTheBoxStartsAtTheWatchedTime() throws Exception {
        openTv();
        JsonObject p = recorded(3, "Tom's Garden");
        long watched = p.get("start").getAsLong() + 600; // recordings keep the watched time as a clock time
        api("POST", "/watching", "playing=npvr&id=" + p.get("id").getAsLong() + "&position=" + watched * 1000);
        openDetail(p.get("title").getAsString());
        int before = host.startedIntents.size();
        click(viewWithText("Play from 00:10:00"));
        tapInDialog("Set-top box: Living room box");
        Intent remote = waitForStart(SimpleActivity.class, before);
        // The box gets the play body as a parcelable in the started activity's args bundle, and
        // its position must be the watched clock time.
        POSTRemoteNPVR body = remote.getBundleExtra("args").getParcelable("KEY_PLAY_BODY");
        assertEquals(watched * 1000, body.position);
    }

    @Test
    public void lockedRecordingShowsNoTitleOrChannel() throws Exception {
        openTv();
        // Channel 5 is age-locked for a new user, so the list shows a cover instead of the title,
        // and the detail hides both the title and the channel's name.
        String title = recorded(5, "Night Talk").get("title").getAsString();
        click(viewWithText("Recordings"));
        host.waitFor("the restricted cover", () -> fragment() instanceof TvRecordingsFragment && viewWithText("Adult content") != null, 10000);
        assertNull(viewWithText(title));
        click(viewWithText("Adult content"));
        host.waitFor("the recording's detail", () -> fragment() instanceof TvDetailFragment, 10000);
        assertNotNull(viewWithText("This program is hidden by the age restriction."));
        assertNull(viewWithText("Late Night"));
        assertNull(viewWithText(title));
    }
}
