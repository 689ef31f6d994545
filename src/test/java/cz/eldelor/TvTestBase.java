package cz.eldelor;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import cz.eldelor.activity.MainActivity;
import cz.eldelor.fragment.TvHomeFragment;
import stubserver.StubServer;

/**
 * The TV section's tests: the steps a user takes to reach it, and the server calls a test makes
 * for its setup (a recording, a watched position) with the app's own session.
 */
public abstract class TvTestBase extends AppTestBase {

    /** Logs in, then opens the menu's TV item. */
    protected void openTv() {
        loginAsNewUser();
        click(host.current().findViewById(R.id.home_tv));
        host.waitFor("the TV section", () -> fragment() instanceof TvHomeFragment, 10000);
    }

    protected Fragment fragment() {
        return host.current() instanceof MainActivity ? ((MainActivity) host.current()).getCurrentFragment() : null;
    }

    /** Waits for the host to start the given activity after `before` starts, and gives its intent. */
    protected Intent waitForStart(final Class<?> type, final int before) {
        host.waitFor(type.getSimpleName() + " to start", () -> started(type, before) != null, 20000);
        return started(type, before);
    }

    private Intent started(Class<?> type, int before) {
        for (int i = before; i < host.startedIntents.size(); i++) {
            if (host.startedIntents.get(i).getComponent().getClassName().equals(type.getName())) {
                return host.startedIntents.get(i);
            }
        }
        return null;
    }

    /** Taps the row or button with this text in the dialog shown last. */
    protected void tapInDialog(final String text) {
        host.waitFor("a dialog with " + text, () -> inDialog(text) != null, 10000);
        tap(inDialog(text));
    }

    /** Taps a list's row holding this view, or else the nearest clickable view holding it. */
    protected void tap(View view) {
        View row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
            host.settle(200);
        } else {
            click(view);
        }
    }

    private static View inDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? null : viewWithText(dialog.getWindow().getDecorView(), text);
    }

    /** A call to the server with the app's session, as test setup; gives the answer's JSON. */
    protected static JsonElement api(String method, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.port() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-SessionKey", App.getInstance().registerResponse.session_key);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new AssertionError(method + " " + path + ": " + c.getResponseCode());
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JsonParser().parse(s.hasNext() ? s.next() : "null");
        }
    }

    /** The last programme on the channel that has ended and whose title starts so, from the server's EPG. */
    protected static JsonObject pastProgramme(int channel, String title) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonArray epg = api("GET", "/epg?channels=" + channel + "&start=" + (now - 86400) + "&end=" + now, null).getAsJsonArray();
        JsonObject found = null;
        for (JsonElement e : epg) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("title").getAsString().startsWith(title) && p.get("end").getAsLong() < now) {
                found = p;
            }
        }
        return found;
    }
}
