package cz.eldelor;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.EpgDetailHomeFragment;
import cz.eldelor.service.SavePositionService;
import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The EPG grid, the programme detail, playing and recording from it (issue 4, jobs 4-7), on a tablet's screen. */
@Config(qualifiers = "w960dp-h600dp")
public class EpgTest extends AppTestBase {

    @Test
    public void gridPlacesProgrammesOnOneAxisScrollsAllRowsTogetherAndOpensTheDetail() {
        login();
        List<EpgRow> rows = openGrid();
        List<Long> channels = column("channel", "_id", "hidden = 0", "channel_index");
        assertEquals(channels.size(), rows.size());
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 4; i++) { // the fifth channel is age-restricted, its titles hidden
            long[] airing = programme("channel_pk = ? AND start <= ? AND end > ?", channels.get(i), now, now);
            assertNotNull("row " + i + " shows what its channel airs now", rows.get(i).child(title(airing[0])));
        }
        // the programme starting on the next hour begins under that hour's axis label
        long[] next = programme("channel_pk = ? AND start > ?", channels.get(0), now);
        View label = text(host.current().findViewById(R.id.epg_time_axis), Utils.formatShortTime(next[2] * 1000));
        View item = rows.get(0).child(title(next[0]));
        assertEquals(x(label) + label.getWidth() / 2, x(item) - ((ViewGroup.MarginLayoutParams) item.getLayoutParams()).leftMargin);

        // dragging one row moves every row and the axis as much; a day back, the date follows
        List<RecyclerView> strips = new ArrayList<>();
        rows.forEach(r -> strips.add((RecyclerView) r.recycler));
        strips.add((RecyclerView) host.current().findViewById(R.id.epg_time_axis));
        int[] positions = new int[strips.size()];
        int[] before = new int[strips.size()];
        for (int i = 0; i < strips.size(); i++) {
            positions[i] = strips.get(i).getChildAdapterPosition(strips.get(i).getChildAt(0));
            before[i] = x(strips.get(i).getChildAt(0));
        }
        drag(strips.get(2), 200);
        int moved = x(strips.get(2).getLayoutManager().findViewByPosition(positions[2])) - before[2];
        assertTrue(moved > 150);
        for (int i = 0; i < strips.size(); i++) {
            assertEquals(moved, x(strips.get(i).getLayoutManager().findViewByPosition(positions[i])) - before[i]);
        }
        drag(strips.get(2), 24 * 60 * 4 - 200);
        assertEquals(Utils.formatDate(System.currentTimeMillis() - 86400000L),
                ((TextView) host.current().findViewById(R.id.date)).getText().toString());

        View tapped = rows.get(1).recycler.getChildAt(1);
        String title = texts(tapped);
        click(tapped);
        host.waitFor("the tapped programme's detail", () -> detailTitle().equals(title), 20000);
    }

    @Test
    public void detailListsTheChannelAroundTheProgrammeWithTheDateFollowingAndTheLongDescription() {
        login();
        List<EpgRow> rows = openGrid();
        long now = System.currentTimeMillis() / 1000;
        long[] airing = programme("channel_pk = 3 AND start <= ? AND end > ?", now, now);
        click(rows.get(2).child(title(airing[0])));
        host.waitFor("the long description", () -> desc().startsWith(field(airing[0], "short_desc") + " A programme"), 20000);
        assertEquals(title(airing[0]), detailTitle());

        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        host.waitFor("the list centred on the programme", () -> list.getChildCount() > 2
                && list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() < list.getCount() - 1, 10000);
        int at = (int) (column("program", "_id", "channel_pk = 3", "start").indexOf(airing[0]));
        assertTrue(list.getFirstVisiblePosition() < at && at < list.getLastVisiblePosition());
        TextView date = (TextView) host.current().findViewById(R.id.epg_list_container).findViewById(R.id.date);
        list.setSelection(list.getCount() - 1);
        host.settle(300);
        long lastStart = column("program", "start", "channel_pk = 3", "start").get(list.getFirstVisiblePosition());
        assertEquals(Utils.formatDate(lastStart * 1000), date.getText().toString());
    }

    @Test
    public void playStartsLiveFromTheBeginningAndFromTheWatchedPosition() {
        login();
        long now = System.currentTimeMillis() / 1000;
        long[] p = programme("channel_pk = 1 AND start <= ? AND end > ?", now, now);
        HashMap<String, String> watched = new HashMap<>();
        watched.put("playing", "ts");
        watched.put("id", Long.toString(p[0]));
        watched.put("position", Long.toString(p[2] * 1000 + 600000));
        watched.put("insert_if_not_found", "true");
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), SavePositionService.class).putExtra("watching", watched));
        host.waitFor("the position saved", () -> StubServer.requests().stream().anyMatch(r -> r.startsWith("POST") && r.contains("/watching")), 10000);
        openDetail(p, 0);
        View playFrom = host.current().findViewById(R.id.btnPlayFrom);
        host.waitFor("the watched position", () -> playFrom.isShown(), 20000);
        assertEquals("Play from " + Utils.formatClock(p[2] * 1000 + 600000), ((TextView) playFrom).getText().toString());

        assertEquals(-1, play(R.id.play_button));
        assertEquals(p[2] * 1000, play(R.id.beginning));
        assertEquals(p[2] * 1000 + 600000, play(R.id.btnPlayFrom));
    }

    @Test
    public void recordingIsMadeAndDeletedAfterConfirmingWithTheDatabaseAndScreenFollowing() {
        login();
        long[] p = programme("channel_pk = 1 AND start > ?", System.currentTimeMillis() / 1000);
        openDetail(p, 0);
        View record = host.current().findViewById(R.id.record_button);
        assertEquals("Record", record.getContentDescription());
        record.performClick();
        host.waitFor("the recording marked", () -> field(p[0], "recording").equals("1"), 20000);
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("POST http://127.0.0.1:" + StubServer.port() + "/recordings/" + p[0])));

        openDetail(p, 0);
        host.current().findViewById(R.id.record_button).performClick();
        host.waitFor("the confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fragment_delete_buttonYes).performClick();
        host.waitFor("the recording unmarked", () -> field(p[0], "recording").equals("0"), 20000);
        openDetail(p, 0);
        assertEquals("Record", host.current().findViewById(R.id.record_button).getContentDescription());
    }

    @Test
    public void recordingPastTheQuotaShowsTheServersDetail() {
        login();
        long[] tennis = programme("title = 'Tennis Live' AND start > ?", System.currentTimeMillis() / 1000);
        openDetail(tennis, 0);
        host.current().findViewById(R.id.record_button).performClick();
        host.waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null, 20000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Not enough recording space"));
        assertEquals("0", field(tennis[0], "recording"));
    }

    @Test
    public void ageRestrictedProgrammesAreHiddenWhileTheLockIsOn() {
        login();
        long now = System.currentTimeMillis() / 1000;
        long[] p = programme("channel_pk = 5 AND start <= ? AND end > ?", now, now);
        openDetail(p, 18);
        host.waitFor("the restricted detail", () -> detailTitle().equals("Adult content"), 20000);
        assertEquals("This program is hidden by the age restriction.", desc());
        assertFalse(host.current().findViewById(R.id.epg_desc_container).findViewById(R.id.time).isShown());
        assertTrue(host.screenText(), host.screenText().indexOf(title(p[0])) < 0);
    }

    //region helpers

    private void login() {
        host.launch();
        host.waitFor("the login form", () -> host.current().findViewById(R.id.email) instanceof EditText, 10000);
        ((EditText) host.current().findViewById(R.id.email)).setText("demo@example.com");
        ((EditText) host.current().findViewById(R.id.password)).setText("demo1234");
        host.current().findViewById(R.id.btn_login).performClick();
        host.waitFor("a contract or the main screen", () -> host.current() instanceof MainActivity || text("Home") != null, 15000);
        if (!(host.current() instanceof MainActivity)) {
            click(text("Home"));
        }
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 15000);
    }

    /** Opens the EPG from the TV menu and waits until every row shows programmes. */
    private List<EpgRow> openGrid() {
        click(text("TV"));
        host.current().findViewById(R.id.btnEPG).performClick();
        List<EpgRow> rows = new ArrayList<>();
        host.waitFor("the EPG rows", () -> {
            ViewGroup container = host.current().findViewById(R.id.epg_rows);
            rows.clear();
            for (int i = 0; container != null && i < container.getChildCount(); i++) {
                rows.add(new EpgRow((ViewGroup) container.getChildAt(i).findViewById(R.id.recycler)));
            }
            return !rows.isEmpty() && rows.stream().allMatch(r -> r.recycler.getChildCount() > 0);
        }, 60000);
        host.settle(500);
        return rows;
    }

    private static final class EpgRow {
        final ViewGroup recycler;

        EpgRow(ViewGroup recycler) {
            this.recycler = recycler;
        }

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
        host.deliver(new Intent(host.current(), MainActivity.class)
                .putExtra("fragmentRequest", EpgDetailHomeFragment.class.getName())
                .putExtra("args", EpgDetailHomeFragment.buildArguments(p[1], p[0], age, true)));
        host.waitFor("the programme's detail", () -> host.current().findViewById(R.id.record_button) != null
                && host.current().findViewById(R.id.record_button).isShown(), 20000);
    }

    /** Presses a play button, chooses this device and returns the player's start position. */
    private long play(int button) {
        int started = host.startedIntents.size();
        host.current().findViewById(button).performClick();
        host.waitFor("the device choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView devices = dialog.findViewById(R.id.dialog_choose_device_list);
        host.settle(200);
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        host.waitFor("the player", () -> host.startedIntents.size() > started, 10000);
        Intent intent = host.startedIntents.get(started);
        assertEquals(LiveVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getLongExtra("channelID", 0));
        host.waitFor("the detail again", () -> host.current() instanceof MainActivity && !dialog.isShowing(), 20000);
        return intent.getLongExtra("mShiftedTime", 0);
    }

    private String detailTitle() {
        View pane = host.current().findViewById(R.id.epg_desc_container);
        return pane == null ? "" : ((TextView) pane.findViewById(R.id.title)).getText().toString();
    }

    private String desc() {
        View desc = host.current().findViewById(R.id.desc);
        return desc == null ? "" : ((TextView) desc).getText().toString();
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The first programme (by start) matching the selection, once the EPG is stored: {id, channel, start, end}. */
    private long[] programme(String where, Object... args) {
        host.waitFor("the EPG in the database", () -> !column("program", "_id", null, null).isEmpty(), 60000);
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].toString();
        }
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUri("program"),
                new String[]{"_id", "channel_pk", "start", "end"}, where, values, "start")) {
            assertTrue(where, c.moveToFirst());
            return new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)};
        }
    }

    private static List<Long> column(String table, String column, String where, String order) {
        List<Long> out = new ArrayList<>();
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUri(table), new String[]{column}, where, null, order)) {
            while (c.moveToNext()) {
                out.add(c.getLong(0));
            }
        }
        return out;
    }

    private static String field(long programId, String column) {
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUriWithId("program", programId), new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String title(long programId) {
        return field(programId, "title");
    }

    private View text(String text) {
        return text(host.current().getWindow().getDecorView(), text);
    }

    private static View text(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    protected void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle(500);
    }

    private static int x(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    /** Drags a view horizontally by dx pixels, slowly enough that it does not fling. */
    private void drag(View view, int dx) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = Math.abs(dx) / 100 + 1;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x + (float) dx * i / steps, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 100 + 1000, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + steps * 100 + 1000, MotionEvent.ACTION_UP, x + dx, y, 0));
        host.settle(500);
    }

    //endregion
}
