package cz.eldelor;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.eldelor.fragment.TvHomeFragment;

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

    /** A call to the server with the app's session, as test setup; gives the answer's JSON. */
    protected static JsonElement api(String method, String path, String form) throws Exception {
        return new JsonParser().parse(call(App.getInstance().registerResponse.session_key, method, path, form));
    }

    /** The last programme on the channel that has ended and whose title starts so, not a break in the broadcast, from the server's EPG. */
    protected static JsonObject pastProgramme(int channel, String title) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        JsonArray epg = api("GET", "/epg?channels=" + channel + "&start=" + (now - 86400) + "&end=" + now, null).getAsJsonArray();
        JsonObject found = null;
        for (JsonElement e : epg) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("title").getAsString().startsWith(title) && p.get("end").getAsLong() < now && !p.get("hole").getAsBoolean()) {
                found = p;
            }
        }
        return found;
    }
}
