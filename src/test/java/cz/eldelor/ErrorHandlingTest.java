/*
 * Checks what the app does when server calls or storage fail: an offline screen and retry, a
 * forbidden answer after this phone was removed, repeated unknown errors, and an EPG database that
 * cannot grow. Each test logs in first and then reads StubServer's request log to count calls, or
 * the current activity and fragment to see what the user is shown.
 */
package cz.eldelor;

import android.content.ContentProviderClient;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cz.eldelor.activity.LoginActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.FullDiskFragment;
import cz.eldelor.fragment.HomeFragment;
import cz.eldelor.loader.GETEpgDetailLoader;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ErrorHandlingTest extends AppTestBase {

    @Test
    public void networkErrorShowsTheErrorViewAndRetryReloads() throws Exception {
        loginAsNewUser();
        click(viewWithText("Settings"));
        openOfflineThenRetry(() -> click(viewWithText("Devices")));
        host.waitFor("the device list", () -> viewWithText("Living room box") != null, 10000);
    }

    @Test
    public void forbiddenDropsTheSessionRegistersOnceThenAsksForLogin() throws Exception {
        loginAsNewUser();
        click(viewWithText("Settings"));
        // The account's owner removes this phone from the living-room box.
        new AccountWeb("STB-0001").removeDevice(Hawk.get("device_id", 0L));
        int before = StubServer.requests().size();
        click(viewWithText("Devices"));
        host.waitFor("the login form", () -> host.current() instanceof LoginActivity, 10000);
        List<String> api = new ArrayList<>();
        for (String request : StubServer.requests().subList(before, StubServer.requests().size())) {
            if (!request.startsWith("HEAD")) {
                api.add(request.replaceFirst(" http://[^/]*", " ").replaceFirst(" sn=.*", ""));
            }
        }
        // One refused GET /devices is followed by a single register, and /devices is not asked
        // again afterwards.
        assertEquals(Arrays.asList("GET /devices", "POST /register"), api.subList(0, 2));
        assertFalse(api.subList(2, api.size()).contains("GET /devices"));
        assertFalse(App.getInstance().isUserLoggedIn());
    }

    @Test
    public void otherErrorsAreRetriedThreeTimes() {
        loginAsNewUser();
        int before = StubServer.requests().size();
        GETEpgDetailLoader loader = new GETEpgDetailLoader(App.getInstance(), 999999999L);
        assertNull(loader.loadInForeground());
        assertTrue(loader.isUnknownError());
        int tries = 0;
        for (String request : StubServer.requests().subList(before, StubServer.requests().size())) {
            // One first attempt plus three retries makes 4 requests for this programme id.
            tries += request.endsWith("/epg/999999999") ? 1 : 0;
        }
        assertEquals(4, tries);
    }

    @Test
    public void fullDiskShowsItsNoticeAndRetryStartsTheAppAgain() throws Exception {
        SQLiteDatabase epg = epgDatabase();
        // The device's disk is full: the programme guide's database cannot grow.
        epg.setMaximumSize(DatabaseUtils.longForQuery(epg, "PRAGMA page_count", null) * epg.getPageSize());
        loginAsNewUser();
        click(viewWithText("TV"));
        click(viewWithText("TV guide"));
        host.waitFor("the full-disk notice", () -> host.current() instanceof SimpleActivity
                && ((SimpleActivity) host.current()).getCurrentFragment() instanceof FullDiskFragment, 20000);
        // The cap is lifted to 2^40 bytes before retrying so the restarted app can store the
        // guide.
        epg.setMaximumSize(1L << 40);
        click(host.current().findViewById(R.id.retry));
        host.waitFor("the home screen", () -> host.current() instanceof MainActivity
                && ((MainActivity) host.current()).getCurrentFragment() instanceof HomeFragment, 20000);
    }

    private static SQLiteDatabase epgDatabase() throws Exception {
        try (ContentProviderClient client = RuntimeEnvironment.getApplication().getContentResolver()
                .acquireContentProviderClient("cz.eldelor")) {
            // The provider's private dbHelper field is read by reflection so the cap is set on the
            // same database the provider writes to.
            Field helper = EpgContentProvider.class.getDeclaredField("dbHelper");
            helper.setAccessible(true);
            return ((SQLiteOpenHelper) helper.get(client.getLocalContentProvider())).getWritableDatabase();
        }
    }
}
