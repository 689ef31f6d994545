package cz.eldelor;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cz.eldelor.activity.MainActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.service.SavePositionService;
import stubserver.StubServer;

import static org.junit.Assert.assertTrue;

/**
 * Steps of the content tests (home, EPG): a new user's login, finding and pressing what the screen
 * shows, and reading the app's EPG database through its provider.
 */
public abstract class ContentTestBase extends AppTestBase {

    /** Logs in as the demo account on the "Home" contract, as a new user would (as AppTestBase's will, once it has one). */
    protected void loginAsNewUser() {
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

    protected static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** The first programme (by start) matching the selection, once the EPG is stored: {id, channel, start, end}. */
    protected long[] programme(String where, Object... args) {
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

    /** Saves a watched position as the player does (SavePositionService), and waits until it is sent. */
    protected void saveWatching(String playing, long id, long positionMs) {
        HashMap<String, String> watching = new HashMap<>();
        watching.put("playing", playing);
        watching.put("id", Long.toString(id));
        watching.put("position", Long.toString(positionMs));
        if (playing.equals("ts")) {
            watching.put("insert_if_not_found", "true");
        }
        int sent = StubServer.requests().size();
        RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), SavePositionService.class)
                .putExtra("watching", watching));
        host.waitFor("the position saved", () -> StubServer.requests().subList(sent, StubServer.requests().size()).stream()
                .anyMatch(r -> r.startsWith("POST") && r.contains("/watching")), 10000);
    }

    protected static List<Long> column(String table, String column, String where, String order) {
        List<Long> out = new ArrayList<>();
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUri(table), new String[]{column}, where, null, order)) {
            while (c.moveToNext()) {
                out.add(c.getLong(0));
            }
        }
        return out;
    }

    protected static String field(long programId, String column) {
        try (Cursor c = resolver().query(EpgContentProvider.buildEpgUriWithId("program", programId), new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected static String title(long programId) {
        return field(programId, "title");
    }

    protected View text(String text) {
        return text(host.current().getWindow().getDecorView(), text);
    }

    protected static View text(View view, String text) {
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

    protected void click(View view) {
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        host.settle(500);
    }
}
