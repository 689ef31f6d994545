/*
 * UI tests of the home screen run on a 960 by 600 dp screen against the stub server, driven
 * through the base class's login, click, text lookup and polling helpers. Each test logs in as a
 * new user and waits, with a timeout, for the rows to fill from the server. Some tests then write
 * watching entries to the server or the local guide and check that the rows reload and that each
 * item opens the detail screen of its kind. One test runs the server on a changed copy of its data
 * and resets the server afterwards, so later tests see the default data again.
 */
package cz.eldelor;

import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;

import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.CinemaDetailFragment;
import cz.eldelor.fragment.EpgDetailHomeFragment;
import cz.eldelor.fragment.TvDetailFragment;
import cz.eldelor.fragment.TvSerieFragment;
import cz.eldelor.loader.POSTRecordingLoader;
import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Home: the watching and recommended rows, the clock, weather and news panels (issue 4, jobs 1-2), on a tablet's screen. */
@Config(qualifiers = "w960dp-h600dp")
public class HomeTest extends ContentTestBase {

    @Test
    public void rowsListTheServersItemsAndOpenTheirDetails() {
        loginAsNewUser();
        // Waits up to 20 s for one known item from each row, because the rows fill asynchronously
        // after login.
        host.waitFor("both rows", () -> viewWithText("Iron Road") != null && viewWithText("The Quiet Valley") != null, 20000);
        assertTrue(host.current().findViewById(R.id.watching).isShown());
        assertNotNull(viewWithText("Ocean Days"));
        assertNotNull(viewWithText("Stars Above"));
        open("Iron Road", CinemaDetailFragment.class);
        assertNotNull(viewWithText("Iron Road"));
        // a programme watched meanwhile shows on the way back
        long[] watched = programme("channel_pk = 1 AND end < ?", System.currentTimeMillis() / 1000);
        // The entry is saved while the detail screen is open, so the item can only appear if the
        // home screen reloads its rows on the way back; the position is the programme's third
        // value taken from seconds to milliseconds, plus one minute.
        saveWatching("ts", watched[0], watched[2] * 1000 + 60000);
        host.pressBack();
        // title() looks the programme's title up by its id, the first value of the row that
        // programme() returned.
        host.waitFor("the programme watched meanwhile", () -> viewWithText(title(watched[0])) != null, 20000);
        open("Stars Above", CinemaDetailFragment.class);
        assertNotNull(viewWithText("Stars Above"));
    }

    @Test
    public void watchingItemsOpenTheDetailOfTheirKind() {
        loginAsNewUser();
        long now = System.currentTimeMillis() / 1000;
        // Binding now in seconds keeps only programmes that have already ended, so each one has a
        // finished time range to be resumed in.
        long[] programme = programme("channel_pk = 1 AND end < ?", now);
        long[] episode = programme("title LIKE ? AND end < ?", "Tom's Garden%", now);
        long[] recorded = programme("title = 'Sport News' AND end < ? AND start > ?", now, now - 86400);
        // loadInForeground blocks until the server answers, so it runs on its own thread; the wait
        // below then treats the recording column turning to "1" in the local guide as proof that
        // the recording exists.
        new Thread(() -> new POSTRecordingLoader(RuntimeEnvironment.getApplication(), (int) recorded[0]).loadInForeground()).start();
        host.waitFor("the recording", () -> "1".equals(field(recorded[0], "recording")), 10000);
        saveWatching("ts", programme[0], programme[2] * 1000 + 60000);
        saveWatching("episode", episode[0], 60000);
        saveWatching("npvr", recorded[0], recorded[2] * 1000 + 60000);
        // Going to TV and back to Home makes the home screen load its rows again, now with the
        // three watching entries saved above.
        click(viewWithText("TV"));
        click(viewWithText("Home"));
        host.waitFor("the watched items", () -> viewWithText("Sport News") != null, 20000);
        open(title(programme[0]), EpgDetailHomeFragment.class);
        // The title view is looked up inside the description container, because another view with
        // the same id may be on the screen.
        TextView shown = host.current().findViewById(R.id.epg_desc_container).findViewById(R.id.title);
        host.waitFor("the programme's detail", () -> shown.getText().toString().equals(title(programme[0])), 10000);
        host.pressBack();
        open(title(episode[0]), TvSerieFragment.class);
        host.pressBack();
        open("Sport News", TvDetailFragment.class);
    }

    @Test
    public void theWatchingRowHidesWhileTheServerHoldsNothing() throws Exception {
        // Every stub data file is copied to a fresh temporary directory, so the shared data under
        // stubs/data is never changed.
        Path data = Files.createTempDirectory("stub-data");
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        Path account = data.resolve("account.json");
        // The pattern replaces everything from the opening bracket up to the first closing one, so
        // "watching": [1, 2] becomes "watching": []; it needs exactly one space after the colon
        // and no nested brackets inside the array.
        Files.write(account, new String(Files.readAllBytes(account), StandardCharsets.UTF_8)
                .replaceAll("\"watching\": \\[[^]]*]", "\"watching\": []").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.data", data.toString());
        try {
            // The server is reset once after the property is set and again after it is cleared, so
            // the emptied data applies to this test only.
            StubServer.reset();
            loginAsNewUser();
            host.waitFor("the recommended row", () -> viewWithText("The Quiet Valley") != null, 20000);
            // Waiting a further second gives a watching row that might show late the time to
            // appear before the assertion that it is hidden.
            host.settle(1000);
            assertFalse(host.current().findViewById(R.id.watching).isShown());
        } finally {
            System.clearProperty("stubserver.data");
            StubServer.reset();
        }
    }

    @Test
    public void infoShowsClockDateNameDayAndWeatherAndTheNewsRotate() throws Exception {
        loginAsNewUser();
        host.waitFor("the weather", () -> viewWithText("7 °C") != null, 20000);
        // The current minute or the one before is accepted, because the minute may turn between
        // the clock being drawn and this check.
        assertTrue(Arrays.asList(Utils.formatHourMinute(new Date()), Utils.formatHourMinute(new Date(System.currentTimeMillis() - 60000)))
                .stream().anyMatch(time -> viewWithText(time) != null));
        assertNotNull(viewWithText(Utils.currentDayLabel()));
        // the server's day is that of its time zone, an hour east of UTC
        String today = LocalDate.now(ZoneOffset.ofHours(1)).format(DateTimeFormatter.ofPattern("MM-dd"));
        // The expected name is read from the same data file the server uses, under a key such as
        // "03-15" for the fifteenth of March.
        assertNotNull(viewWithText("Name day: " + new JsonParser().parse(new FileReader("stubs/data/namedays.json")).getAsJsonObject().get(today).getAsString()));
        assertNotNull(viewWithText("Springfield"));
        host.waitFor("the weather icon", () -> ((ImageView) host.current().findViewById(R.id.weather_icon)).getDrawable() != null, 10000);
        // newest first, the next every five seconds
        host.waitFor("the newest news", () -> viewWithText("New in the cinema: Stars Above and Iron Road.") != null, 10000);
        // An 8 s wait covers one 5 s rotation step with some margin, and each wait starts only
        // after the previous text has been seen, so the order is checked too.
        host.waitFor("the next news", () -> viewWithText("Record up to 5 hours of programmes and keep them for 3 days.") != null, 8000);
        host.waitFor("the oldest news", () -> viewWithText("Sport Arena now shows every league match live.") != null, 8000);
    }

    /** Taps an item of a home row and waits for the screen it opens. */
    private void open(String title, Class<?> screen) {
        // The wait checks the type of the activity's current fragment rather than a view, and the
        // one-second settle that follows lets the new screen start loading its content.
        click(viewWithText(title));
        host.waitFor(screen.getSimpleName(), () -> screen.isInstance(((BaseActivity) host.current()).getCurrentFragment()), 10000);
        host.settle(1000);
    }
}
