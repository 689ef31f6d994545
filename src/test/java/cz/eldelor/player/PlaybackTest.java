package cz.eldelor.player;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.Socket;

import cz.eldelor.R;
import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.player.proxy.HlsProxyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The playback jobs, from the app's start on the replacement server. */
public class PlaybackTest extends PlayerTestBase {

    @Test
    public void liveChannelPlaysThroughTheProxyAndBackStopsIt() throws Exception {
        loginWithLicence();
        tap("TV");
        int mark = mark();
        tap("Watch");
        assertTrue(waitForPlayback(mark) instanceof LiveVideoActivity);
        assertNotNull(request(mark, "/playtoken {\"type\":\"live\",\"ident\":\"news24\"}"));
        assertNotNull(request(mark, "/news24/stream.m3u8?type=live&sign="));
        host.waitFor("the channel logo", () -> ((ImageView) host.current().findViewById(R.id.img_logo)).getDrawable() != null, 10000);
        String title = ((TextView) host.current().findViewById(R.id.txt_title)).getText().toString();
        assertTrue(title, !title.isEmpty() && !title.equals("No title"));
        assertTrue(((TextView) host.current().findViewById(R.id.txt_time)).getText().toString().matches("\\d+:00 - \\d+:00"));
        int proxyPort = HlsProxyServer.getInstance().getPort();

        host.current().findViewById(R.id.btn_info).performClick();
        host.waitFor("the programme detail", () -> host.current() instanceof SimpleActivity && find(title) != null, 10000);
        host.pressBack();
        host.pressBack();
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 10000);
        try (Socket ignored = new Socket("127.0.0.1", proxyPort)) {
            fail("the proxy still listens");
        } catch (ConnectException expected) {
            // stopped
        }
    }

    @Test
    public void timeshiftSeeksIntoTheProgrammeRestartsItAndGoesBackToLive() {
        loginWithLicence();
        tap("TV");
        int mark = mark();
        tap("Watch");
        waitForPlayback(mark);
        SeekBar bar = (SeekBar) host.current().findViewById(R.id.vod_seekbar);
        // the programme began a minute ago at least, so there is an earlier time to seek to
        host.settle(60000 - bar.getSecondaryProgress());
        long programmeStart = Math.round((System.currentTimeMillis() - bar.getSecondaryProgress()) / 60000.0) * 60000;

        mark = mark();
        int target = bar.getSecondaryProgress() / 2;
        drag(bar, target);
        long start = Long.parseLong(waitForRequest(mark, "stream.m3u8?start=").replaceAll(".*start=(\\d+).*", "$1"));
        assertEquals(programmeStart + target, start, bar.getMax() / 100);
        waitForPlayback(mark);
        assertEquals(target, bar.getProgress(), bar.getMax() / 100);

        mark = mark();
        host.current().findViewById(R.id.btn_previous).performClick();
        waitForRequest(mark, "stream.m3u8?start=" + programmeStart + "&");
        waitForPlayback(mark);

        mark = mark();
        host.current().findViewById(R.id.btn_next).performClick();
        waitForRequest(mark, "/news24/stream.m3u8?type=live&sign=");
        waitForPlayback(mark);
    }

    @Test
    public void withoutTheLicenceThePhoneDoesNotPlay() {
        loginAsNewUser();
        tap("TV");
        int mark = mark();
        tap("Watch");
        host.waitFor("the refusal", () -> ShadowToast.showedToast("This device is not allowed to play. Register it first."), 10000);
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 10000);
        assertNull(request(mark, "stream.m3u8"));
    }
}
