/*
 * Exercises the programme guide end to end against StubServer on a tablet-sized screen: the
 * provider's background fill of the EPG tables, the scrolling grid, the programme detail, playback
 * start positions and recordings. Each test begins with loginAsNewUser and then checks three
 * sources against each other: rows read back through the content resolver by the inherited column,
 * programme, field and title helpers, request lines logged by StubServer, and views on the current
 * activity. The private helpers openGrid, openDetail and play wait until the screen they lead to
 * is shown, so later view lookups see a laid-out tree.
 */
package cz.eldelor;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.EpgDetailHomeFragment;
import cz.eldelor.loader.GETEpgLoader;
import cz.eldelor.model.rest.response.GETEpg;
import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The EPG database sync (a full disk: ErrorHandlingTest), the EPG grid, the programme detail, playing and recording from it
 * (issue 4, jobs 3-7), on a tablet's screen.
 */
@Config(qualifiers = "w960dp-h600dp")
public class EpgTest extends ContentTestBase {

    @Test
    public void anyQueryFillsTheDatabaseTwoDaysBackAndAheadAndNotifiesIt() {
        loginAsNewUser();
        // A one-element array lets the anonymous observer set a flag that the waitFor lambda can
        // read, because captured locals must be effectively final.
        boolean[] notified = {false};
        // The cursor stays open until the notice arrives; closing it earlier would drop the
        // observer registered on it.
        Cursor query = resolver().query(EpgContentProvider.buildEpgUri("channel"), null, null, null, null);
        query.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        host.waitFor("the update's notice", () -> notified[0], 60000);
        query.close();
        long now = System.currentTimeMillis() / 1000;
        List<long[]> asked = epgRequests();
        // The four-day window arrives as four requests: the first starts 172800 s (48 h) before
        // now and the last ends 48 h after now. Each bound is checked to within 60 s to allow for
        // the time the fill took.
        assertEquals(4, asked.size());
        assertEquals(now - 172800, asked.get(0)[0], 60.0);
        assertEquals(now + 172800, asked.get(3)[1], 60.0);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L), column("channel", "_id", null, "channel_index"));
        // every channel's programmes reach from the window's start to its end
        long min = asked.get(0)[0];
        long max = asked.get(3)[1];
        // A channel covers the window's start when one of its programmes has start <= min and end
        // > min. A count of 5 distinct channels means no channel has a gap at that edge, and the
        // next assertion checks the same at max.
        assertEquals(5L, (long) column("program", "COUNT(DISTINCT channel_pk)", "start <= " + min + " AND end > " + min, null).get(0));
        assertEquals(5L, (long) column("program", "COUNT(DISTINCT channel_pk)", "start < " + max + " AND end >= " + max, null).get(0));
    }

    @Test
    public void aLaterUpdateLoadsOnlyWhatTheWindowLacksAndDropsWhatLeftIt() {
        loginAsNewUser();
        // The selection "1" is true for every row, so this reads any stored programme before the
        // request counts are taken.
        programme("1");
        int epgAsked = epgRequests().size();
        long channelsAsked = StubServer.requests().stream().filter(r -> r.contains("/channels")).count();
        // The next periodic update is recognised by a new /channels request rather than by elapsed
        // time. The one-second settle then lets any EPG request it makes reach the log.
        host.waitFor("the next update", () -> !column("channel", "_id", null, null).isEmpty()
                && StubServer.requests().stream().filter(r -> r.contains("/channels")).count() > channelsAsked, 20000);
        host.settle(1000);
        assertEquals("a full window loads no programmes", epgAsked, epgRequests().size());

        // as left by an update six hours ago: the last hours missing, an older programme kept
        long now = System.currentTimeMillis() / 1000;
        // Removes every programme starting in the last six hours of the window (after now + 48 h −
        // 6 h). MAX(start) is then the point from which the update should load.
        resolver().delete(EpgContentProvider.buildEpgUri("program"), "start > ?", new String[]{Long.toString(now + 172800 - 6 * 3600)});
        long newest = column("program", "MAX(start)", null, null).get(0);
        // A programme with _id 1 that ends an hour before the window's start (start now − 48 h − 2
        // h, end now − 48 h − 1 h). The update must delete it as outside the window.
        ContentValues old = new ContentValues();
        old.put("_id", 1);
        old.put("channel_pk", 1);
        old.put("start", now - 172800 - 7200);
        old.put("end", now - 172800 - 3600);
        resolver().insert(EpgContentProvider.buildEpgUri("program"), old);
        host.waitFor("the missing hours", () -> column("program", "MAX(start)", null, null).get(0) > newest, 20000);
        List<long[]> asked = epgRequests().subList(epgAsked, epgRequests().size());
        // Exactly one new request is expected. It starts at the newest kept programme's start and
        // ends at the window's end, so hours already stored are not fetched again.
        assertEquals(1, asked.size());
        assertEquals(newest, asked.get(0)[0]);
        assertEquals(now + 172800, asked.get(0)[1], 60.0);
        assertTrue(column("program", "_id", "_id = 1", null).isEmpty());
    }

    @Test
    public void gridPlacesProgrammesOnOneAxisScrollsAllRowsTogetherAndOpensTheDetail() {
        loginAsNewUser();
        List<EpgRow> rows = openGrid();
        // Only visible channels, in channel_index order, are expected to get a row, one row per
        // channel.
        List<Long> channels = column("channel", "_id", "hidden = 0", "channel_index");
        assertEquals(channels.size(), rows.size());
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 4; i++) { // the fifth channel is age-restricted, its titles hidden
            // The returned long[] holds the programme's _id at [0] and its start in seconds at
            // [2]; both are used that way throughout this class.
            long[] airing = programme("channel_pk = ? AND start <= ? AND end > ?", channels.get(i), now, now);
            assertNotNull("row " + i + " shows what its channel airs now", rows.get(i).child(title(airing[0])));
        }
        // the programme starting on the next hour begins under that hour's axis label
        long[] next = programme("channel_pk = ? AND start > ?", channels.get(0), now);
        // The axis label whose text is the next programme's start time, formatted as the axis
        // formats it.
        View label = viewWithText(host.current().findViewById(R.id.epg_time_axis), Utils.formatShortTime(next[2] * 1000));
        View item = rows.get(0).child(title(next[0]));
        // The label's centre x must equal the item's x minus its left margin, which means the
        // item's box begins exactly under the label's centre.
        assertEquals(x(label) + label.getWidth() / 2, x(item) - ((ViewGroup.MarginLayoutParams) item.getLayoutParams()).leftMargin);
        // the "now" band ends at the current time on that axis
        int perMinute = host.current().getResources().getDimensionPixelSize(R.dimen.epg_practical_item_width);
        float nowAt = bandEnd();
        // The band's end lies left of the label's centre by the seconds left until the next start
        // times perMinute/60. For example, 600 s away at 4 px a minute puts it 40 px to the left.
        // The 2 px tolerance absorbs the seconds that pass between reads.
        assertEquals(x(label) + label.getWidth() / 2 - (next[2] - System.currentTimeMillis() / 1000) * perMinute / 60f, nowAt, 2);

        // dragging one row moves every row and the axis as much; a day back, the date follows
        List<RecyclerView> strips = new ArrayList<>();
        rows.forEach(r -> strips.add((RecyclerView) r.recycler));
        strips.add((RecyclerView) host.current().findViewById(R.id.epg_time_axis));
        int[] positions = new int[strips.size()];
        int[] before = new int[strips.size()];
        // The adapter position and x of each strip's first visible child are saved so the same
        // item can be found after the drag even if views were recycled.
        for (int i = 0; i < strips.size(); i++) {
            positions[i] = strips.get(i).getChildAdapterPosition(strips.get(i).getChildAt(0));
            before[i] = x(strips.get(i).getChildAt(0));
        }
        drag(strips.get(2), 200);
        int moved = x(strips.get(2).getLayoutManager().findViewByPosition(positions[2])) - before[2];
        // The check only needs more than 150 of the 200 px because touch slop can absorb part of
        // the drag.
        assertTrue(moved > 150);
        for (int i = 0; i < strips.size(); i++) {
            assertEquals(moved, x(strips.get(i).getLayoutManager().findViewByPosition(positions[i])) - before[i]);
        }
        // The band is drawn in content coordinates, so it must shift exactly as far as the rows
        // did, within 1 px.
        assertEquals(nowAt + moved, bandEnd(), 1);
        // Together the two drags cover 24*60*4 = 5760 px. After them the date header must show
        // yesterday's date.
        drag(strips.get(2), 24 * 60 * 4 - 200);
        assertEquals(Utils.formatDate(System.currentTimeMillis() - 86400000L),
                ((TextView) host.current().findViewById(R.id.date)).getText().toString());

        View tapped = rows.get(1).recycler.getChildAt(1);
        // The text is read before the click because the tapped view may be rebound afterwards; the
        // detail's title must then equal it.
        String title = texts(tapped);
        click(tapped);
        host.waitFor("the tapped programme's detail", () -> detailTitle().equals(title), 20000);
    }

    @Test
    public void aProgrammeChangedAfterItsRowLoadedShowsInTheRow() {
        loginAsNewUser();
        openGrid();
        long now = System.currentTimeMillis() / 1000;
        long[] airing = programme("channel_pk = 1 AND start <= ? AND end > ?", now, now);
        ContentValues renamed = new ContentValues();
        renamed.put("title", "Breaking News Special");
        resolver().update(EpgContentProvider.buildEpgUriWithId("program", airing[0]), renamed, null, null);
        // as an EPG update that the programme queries waited for tells them
        resolver().notifyChange(EpgContentProvider.buildEpgUri("program"), null);
        host.waitFor("the new title in the first row", () -> rows().get(0).child("Breaking News Special") != null, 20000);
    }

    @Test
    public void detailListsTheChannelAroundTheProgrammeWithTheDateFollowingAndTheLongDescription() {
        loginAsNewUser();
        List<EpgRow> rows = openGrid();
        long now = System.currentTimeMillis() / 1000;
        long[] airing = programme("channel_pk = 3 AND start <= ? AND end > ?", now, now);
        // Rows follow channel_index, so index 2 is channel 3, the channel of the programme chosen
        // above.
        click(rows.get(2).child(title(airing[0])));
        // The long description is expected to begin with the short one followed by further text,
        // which shows the detail loaded more than the stored row.
        host.waitFor("the long description", () -> desc().startsWith(field(airing[0], "short_desc") + " A programme"), 20000);
        assertEquals(title(airing[0]), detailTitle());

        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        // The wait ends only when neither the list's first nor its last entry is visible, so the
        // list has scrolled to somewhere in its middle.
        host.waitFor("the list centred on the programme", () -> list.getChildCount() > 2
                && list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() < list.getCount() - 1, 10000);
        // The programme's index among channel 3's programmes sorted by start is taken as its list
        // position, and it must lie strictly inside the visible range.
        int at = (int) (column("program", "_id", "channel_pk = 3", "start").indexOf(airing[0]));
        assertTrue(list.getFirstVisiblePosition() < at && at < list.getLastVisiblePosition());
        TextView date = (TextView) host.current().findViewById(R.id.epg_list_container).findViewById(R.id.date);
        list.setSelection(list.getCount() - 1);
        host.settle(300);
        // After the jump to the end, the date header must show the date of the first visible
        // entry's start, converted from seconds to milliseconds.
        long lastStart = column("program", "start", "channel_pk = 3", "start").get(list.getFirstVisiblePosition());
        assertEquals(Utils.formatDate(lastStart * 1000), date.getText().toString());
    }

    @Test
    public void playStartsLiveFromTheBeginningAndFromTheWatchedPosition() {
        loginAsNewUser();
        long now = System.currentTimeMillis() / 1000;
        long[] p = programme("channel_pk = 1 AND start <= ? AND end > ?", now, now);
        // The stored watched position is 600000 ms (10 min) after the programme's start, and the
        // detail's "Play from" button shows that clock time.
        saveWatching("ts", p[0], p[2] * 1000 + 600000);
        openDetail(p, 0);
        View playFrom = host.current().findViewById(R.id.btnPlayFrom);
        host.waitFor("the watched position", () -> playFrom.isShown(), 20000);
        assertEquals("Play from " + Utils.formatClock(p[2] * 1000 + 600000), ((TextView) playFrom).getText().toString());

        // The play button starts live, marked by a shift of -1. "Beginning" starts at the
        // programme's start in ms, and "Play from" starts at the saved position.
        assertEquals(-1, play(R.id.play_button));
        assertEquals(p[2] * 1000, play(R.id.beginning));
        assertEquals(p[2] * 1000 + 600000, play(R.id.btnPlayFrom));
    }

    @Test
    public void recordingIsMadeAndDeletedAfterConfirmingWithTheDatabaseAndScreenFollowing() {
        loginAsNewUser();
        long[] p = programme("channel_pk = 1 AND start > ?", System.currentTimeMillis() / 1000);
        openDetail(p, 0);
        View record = host.current().findViewById(R.id.record_button);
        assertEquals("Record", record.getContentDescription());
        record.performClick();
        host.waitFor("the recording marked", () -> field(p[0], "recording").equals("1"), 20000);
        // The server side is checked through the log: a POST to /recordings/<programme id> on the
        // stub's port.
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("POST http://127.0.0.1:" + StubServer.port() + "/recordings/" + p[0])));

        // Reopening the detail makes it read the recording flag afresh, so the button's new
        // description reflects the database.
        openDetail(p, 0);
        assertEquals("Cancel recording", host.current().findViewById(R.id.record_button).getContentDescription());
        host.current().findViewById(R.id.record_button).performClick();
        host.waitFor("the confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fragment_delete_buttonYes).performClick();
        host.waitFor("the recording unmarked", () -> field(p[0], "recording").equals("0"), 20000);
        openDetail(p, 0);
        assertEquals("Record", host.current().findViewById(R.id.record_button).getContentDescription());
    }

    @Test
    public void recordingPastTheQuotaShowsTheServersDetail() {
        loginAsNewUser();
        // The stub refuses "Tennis Live" for lack of space. The toast must begin with the server's
        // text, and the stored flag must stay "0".
        long[] tennis = programme("title = 'Tennis Live' AND start > ?", System.currentTimeMillis() / 1000);
        openDetail(tennis, 0);
        host.current().findViewById(R.id.record_button).performClick();
        host.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Not enough recording space"));
        assertEquals("0", field(tennis[0], "recording"));
    }

    @Test
    public void ageRestrictedProgrammesAreHiddenWhileTheLockIsOn() {
        loginAsNewUser();
        long now = System.currentTimeMillis() / 1000;
        long[] p = programme("channel_pk = 5 AND start <= ? AND end > ?", now, now);
        // Age 18 is passed into the detail's arguments. The title and description are replaced,
        // the time is hidden, and the real title must appear nowhere on screen; the screen's text
        // is the assertion message so a failure shows it.
        openDetail(p, 18);
        host.waitFor("the restricted detail", () -> detailTitle().equals("Adult content"), 20000);
        assertEquals("This program is hidden by the age restriction.", desc());
        assertFalse(host.current().findViewById(R.id.epg_desc_container).findViewById(R.id.time).isShown());
        assertTrue(host.screenText(), host.screenText().indexOf(title(p[0])) < 0);
    }

    @Test
    public void aBreakInTheBroadcastStaysABreakWhenPassedOn() {
        loginAsNewUser();
        long now = System.currentTimeMillis() / 1000;
        GETEpg hole = null;
        // Loads channel 5 for a day either side of now and keeps the last entry flagged as a hole.
        // If there is none, hole stays null and the parcel write below throws.
        for (GETEpg e : new GETEpgLoader(App.getInstance(), Arrays.asList(5), now - 86400, now + 86400).loadInForeground()) {
            hole = e.hole ? e : hole;
        }
        Parcel parcel = Parcel.obtain();
        hole.writeToParcel(parcel, 0);
        // Rewinding to position 0 is needed before reading; without it createFromParcel would
        // start after the written data.
        parcel.setDataPosition(0);
        GETEpg passed = GETEpg.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(passed.hole);
    }

    //region helpers

    /** Opens the EPG from the TV menu and waits until every row shows programmes (not its placeholder). */
    private List<EpgRow> openGrid() {
        click(viewWithText("TV"));
        host.current().findViewById(R.id.btnEPG).performClick();
        // A row counts as loaded only when its recycler shows some text. Every row must pass this
        // check, not just the first.
        host.waitFor("the EPG rows", () -> !rows().isEmpty() && rows().stream().allMatch(r -> !texts(r.recycler).isEmpty()), 60000);
        host.settle(500);
        return rows();
    }

    private List<EpgRow> rows() {
        ViewGroup container = host.current().findViewById(R.id.epg_rows);
        List<EpgRow> rows = new ArrayList<>();
        // Yields an empty list while the EPG container is not on screen, so waitFor conditions can
        // call rows() before the grid opens.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            rows.add(new EpgRow((ViewGroup) container.getChildAt(i).findViewById(R.id.recycler)));
        }
        return rows;
    }

    private static final class EpgRow {
        final ViewGroup recycler;

        EpgRow(ViewGroup recycler) {
            this.recycler = recycler;
        }

        /**
         * Only children attached at the moment are searched, by exact text, so a programme
         * scrolled out of view gives null.
         */
        View child(String title) {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (texts(recycler.getChildAt(i)).equals(title)) {
                    return recycler.getChildAt(i);
                }
            }
            return null;
        }
    }

    /** Shows a programme's detail through MainActivity's fragment request. */
    private void openDetail(long[] p, int age) {
        // The detail is opened by delivering the fragment request straight to MainActivity instead
        // of navigating through the grid. The age is passed into the fragment's arguments.
        host.deliver(new Intent(host.current(), MainActivity.class)
                .putExtra("fragmentRequest", EpgDetailHomeFragment.class.getName())
                .putExtra("args", EpgDetailHomeFragment.buildArguments(p[1], p[0], age, true)));
        host.waitFor("the programme's detail", () -> host.current().findViewById(R.id.record_button) != null
                && host.current().findViewById(R.id.record_button).isShown(), 20000);
    }

    /** Presses a play button, chooses this device and returns the player's start position. */
    private long play(int button) {
        // The count before the click is the index at which the player's intent will appear.
        int started = host.startedIntents.size();
        host.current().findViewById(button).performClick();
        host.waitFor("the device choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView devices = dialog.findViewById(R.id.dialog_choose_device_list);
        host.settle(200);
        // The first entry of the device dialog is clicked, which the helper takes to be this
        // device.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        host.waitFor("the player", () -> host.startedIntents.size() > started, 10000);
        Intent intent = host.startedIntents.get(started);
        assertEquals(LiveVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Every programme played in this class is on channel 1.
        assertEquals(1, intent.getLongExtra("channelID", 0));
        // The wait for a return to the detail with the dialog gone lets the next play button be
        // pressed.
        host.waitFor("the detail again", () -> host.current() instanceof MainActivity && !dialog.isShowing(), 20000);
        // A missing extra reads as 0, which none of the expected values equal.
        return intent.getLongExtra("mShiftedTime", 0);
    }

    private String detailTitle() {
        View pane = host.current().findViewById(R.id.epg_desc_container);
        // Gives an empty string rather than null when no detail is shown, so waits can call equals
        // on the result before the pane exists; desc() below does the same.
        return pane == null ? "" : ((TextView) pane.findViewById(R.id.title)).getText().toString();
    }

    private String desc() {
        View desc = host.current().findViewById(R.id.desc);
        return desc == null ? "" : ((TextView) desc).getText().toString();
    }

    /** The /epg requests so far: {start, end}. */
    private static List<long[]> epgRequests() {
        List<long[]> out = new ArrayList<>();
        for (String r : StubServer.requests()) {
            // Matches only requests for all five channels (commas URL-encoded as %2C).
            // Single-channel or per-programme /epg requests are therefore not counted.
            Matcher m = Pattern.compile("/epg\\?channels=1%2C2%2C3%2C4%2C5&start=(\\d+)&end=(\\d+)").matcher(r);
            if (m.find()) {
                out.add(new long[]{Long.parseLong(m.group(1)), Long.parseLong(m.group(2))});
            }
        }
        return out;
    }

    private static int x(View view) {
        // Window coordinates let views in different parents, such as a row's item and an axis
        // label, be compared directly.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** Where the overlay's "now" band ends, in the window, as the overlay draws it. */
    private float bandEnd() {
        View overlay = host.current().findViewById(R.id.time_overlay);
        // The overlay is drawn into an offscreen bitmap so that Robolectric's shadow canvas
        // records its rectangles. The band is taken to be the last rectangle drawn, and its right
        // edge is shifted by the overlay's x.
        Canvas canvas = new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888));
        overlay.draw(canvas);
        return x(overlay) + shadowOf(canvas).getLastDrawnRect().right;
    }

    /** Drags a view horizontally by dx pixels, slowly enough that it does not fling. */
    private void drag(View view, int dx) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // One move event is sent for every 100 px, 100 ms apart. For example, dx = 200 gives 3
        // steps at about +66.7, +133.3 and +200 px.
        int steps = Math.abs(dx) / 100 + 1;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x + (float) dx * i / steps, y, 0));
        }
        // A final move to the same point 1000 ms later leaves no velocity to measure, so the up
        // event that follows starts no fling.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 100 + 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 100 + 1000, MotionEvent.ACTION_UP, x + dx, y, 0));
        host.settle(500);
    }

    //endregion
}
