/*
 * Shared steps for the tests of the home and EPG screens. They read the app's EPG database through
 * its content provider: column for one column of many rows, field and title for one programme's
 * value, and programme for the earliest row that matches a selection. programme first waits until
 * the EPG has been stored. saveWatching starts SavePositionService with the same extras the player
 * uses, then waits for the POST it causes. texts gathers a view tree's text for comparison.
 */
package cz.eldelor;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.service.SavePositionService;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Steps of the content tests (home, EPG): reading the app's EPG database through its provider, the
 * texts of a view, saving a watched position as the player does.
 */
public abstract class ContentTestBase extends AppTestBase {

    protected static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The first programme (by start) matching the selection, once the EPG is stored: {id, channel, start, end}. */
    protected long[] programme(String where, Object... args) {
        // The EPG is filled in the background after login, so this waits up to 60 s for any row in
        // the programme table before querying.
        host.waitFor("the EPG in the database", () -> !column("program", "_id", null, null).isEmpty(), 60000);
        // Selection arguments must be strings, so each argument goes through toString; a number 42
        // becomes "42".
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i].toString();
        }
        // Sorting by start means the first row is the earliest match; its four columns come back
        // in the order {id, channel, start, end}.
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUri("program"),
                new String[]{"_id", "channel_pk", "start", "end"}, where, values, "start")) {
            // The where clause is the assertion message, so a selection with no matching programme
            // names itself.
            assertTrue(where, c.moveToFirst());
            return new long[]{c.getLong(0), c.getLong(1), c.getLong(2), c.getLong(3)};
        }
    }

    /** Saves a watched position as the player does (SavePositionService), and waits until it is sent. */
    protected void saveWatching(String playing, long id, long positionMs) {
        // The extras have the same keys the player sends. Only for "ts" is insert_if_not_found
        // added.
        HashMap<String, String> watching = new HashMap<>();
        watching.put("playing", playing);
        watching.put("id", Long.toString(id));
        watching.put("position", Long.toString(positionMs));
        if (playing.equals("ts")) {
            watching.put("insert_if_not_found", "true");
        }
        // The request count is noted first, so only requests made after the service starts can
        // satisfy the wait.
        int sent = StubServer.requests().size();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), SavePositionService.class)
                .putExtra("watching", watching));
        host.waitFor("the position saved", () -> StubServer.requests().subList(sent, StubServer.requests().size()).stream()
                .anyMatch(r -> r.startsWith("POST") && r.contains("/watching")), 10000);
    }

    protected static List<Long> column(String table, String column, String where, String order) {
        List<Long> out = new ArrayList<>();
        // Every row's value is read as a long, in the given order; no rows give an empty list.
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUri(table), new String[]{column}, where, null, order)) {
            while (c.moveToNext()) {
                out.add(c.getLong(0));
            }
        }
        return out;
    }

    protected static String field(long programId, String column) {
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUriWithId("program", programId), new String[]{column}, null, null, null)) {
            // Gives null when no programme has that id.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected static String title(long programId) {
        return field(programId, "title");
    }

    /**
     * Joins the texts depth-first with no separator; a row holding "20:00" and "News" gives
     * "20:00News".
     */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
