package cz.eldelor.player;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.EpisodeVideoActivity;
import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.activity.MainActivity;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.activity.VODActivity;
import cz.eldelor.activity.base.VideoActivity;
import cz.eldelor.player.proxy.HlsProxyServer;
import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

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
        host.waitFor("the programme detail", () -> host.current() instanceof SimpleActivity && find(Pattern.quote(title)) != null, 10000);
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

    @Test
    public void recordAndDeleteInThePlayer() {
        loginWithLicence();
        tap("TV");
        int mark = mark();
        tap("Watch");
        waitForPlayback(mark);
        host.current().findViewById(R.id.btn_settings).performClick();
        String id = waitForRequest(mark, "/recordings/").replaceAll(".*/recordings/(\\d+).*", "$1");
        TextView title = (TextView) host.current().findViewById(R.id.txt_title);
        host.waitFor("the recording mark", () -> title.getCompoundDrawables()[0] != null, 10000);
        host.current().findViewById(R.id.btn_settings).performClick();
        tap("Yes");
        waitForRequest(mark, "DELETE http://127.0.0.1:" + StubServer.port() + "/recordings/" + id);
        host.waitFor("no recording mark", () -> title.getCompoundDrawables()[0] == null, 10000);
    }

    @Test
    public void recordingPlaysFromItsWatchedPosition() {
        loginWithLicence();
        tap("TV");
        int mark = mark();
        tap("Watch");
        waitForPlayback(mark);
        TextView titleText = (TextView) host.current().findViewById(R.id.txt_title);
        host.waitFor("the title", () -> titleText.length() > 0, 10000);
        String title = titleText.getText().toString();
        host.current().findViewById(R.id.btn_settings).performClick();
        waitForRequest(mark, "/recordings/");
        host.settle(3000);
        host.pressBack();
        long left = System.currentTimeMillis();
        tap("Recordings");
        tap(title);
        mark = mark();
        tapMatching("Play from .*");
        tap("This device");
        assertTrue(waitForPlayback(mark) instanceof EpisodeVideoActivity);
        long start = Long.parseLong(request(mark, "stream.m3u8?start=").replaceAll(".*start=(\\d+).*", "$1"));
        assertEquals(left - 3000, start, 3000);
        host.current().findViewById(R.id.btn_settings).performClick();
        assertTrue(ShadowToast.showedToast("This program is already recorded."));
    }

    @Test
    public void episodePlaysFromItsStartThenFromTheWatchedPosition() {
        loginWithLicence();
        tap("TV");
        tap("Series");
        tap("Tom's Garden");
        int mark = mark();
        tap("Play");
        tap("This device");
        waitForPlayback(mark);
        long start = Long.parseLong(request(mark, "stream.m3u8?start=").replaceAll(".*start=(\\d+).*", "$1"));
        host.settle(5000);
        host.pressBack();
        host.waitFor("the episode detail", () -> !(host.current() instanceof VideoActivity), 10000);
        String saved = null;
        for (String request : requestsSince(mark)) {
            saved = request.contains("playing=episode") ? request : saved;
        }
        long watched = Long.parseLong(saved.replaceAll(".*position=(\\d+).*", "$1"));
        assertEquals(5000, watched, 2000);
        host.pressBack();
        tap("Tom's Garden");
        mark = mark();
        tap("Play from " + Utils.formatMinutesSeconds(watched / 1000 * 1000));
        tap("This device");
        waitForPlayback(mark);
        assertNotNull(request(mark, "stream.m3u8?start=" + (start + watched / 1000 * 1000) + "&"));
    }

    @Test
    public void vodPlaysFromTheWatchedPositionOrFromItsStart() {
        loginWithLicence();
        tap("Home");
        tap("Iron Road");
        int mark = mark();
        tap("Continue from 21:00");
        tap("This device");
        assertTrue(waitForPlayback(mark) instanceof VODActivity);
        assertNotNull(request(mark, "/vod-iron-road/stream.m3u8?start=1260000&type=vod&sign="));
        mark = mark();
        host.current().findViewById(R.id.btn_previous).performClick();
        waitForPlayback(mark);
        assertNotNull(request(mark, "/vod-iron-road/stream.m3u8?start=0&"));
    }

    @Test
    public void audioAndSubtitleChoicesReachTheDecoder() {
        loginWithLicence();
        tap("Home");
        tap("Iron Road");
        int mark = mark();
        tap("Play");
        tap("This device");
        waitForPlayback(mark);
        assertEquals("Track 1 - [eng]", chooseTrack(R.id.btn_audio, "Track 2 - [deu]"));
        assertEquals("Track 2 - [deu]", chooseTrack(R.id.btn_audio, null));
        assertEquals("Disable", chooseTrack(R.id.btn_subs, "Track 1 - [eng]"));
        assertEquals("Track 1 - [eng]", chooseTrack(R.id.btn_subs, null));
    }

    /** Opens the track menu once it is enabled, chooses the track (if any) and tells which one was checked. */
    private String chooseTrack(int button, String track) {
        host.waitFor("the track menu", () -> host.current().findViewById(button).isEnabled(), 10000);
        host.settle(1100); // the menu is rebuilt with the decoder's choice every second
        host.current().findViewById(button).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        String checked = null;
        for (int i = 0; i < menu.size(); i++) {
            checked = menu.getItem(i).isChecked() ? menu.getItem(i).getTitle().toString() : checked;
            if (menu.getItem(i).getTitle().toString().equals(track)) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        return checked;
    }

    @Test
    public void chosenQualityCapsTheStream() {
        loginAsNewUser();
        tap("Settings");
        tap("Mobile and tablets");
        host.current().findViewById(R.id.quality_menu).performClick();
        tap("Low");
        tap("Select");
        switchLicenceOn();
        tap("TV");
        int mark = mark();
        tap("Watch");
        waitForPlayback(mark);
        host.settle(3000);
        assertTrue(request(mark, "/stream.m3u8?type=live&sign=").endsWith("&maxbitrate=1500000"));
        assertNull(request(mark, "/3000000/"));
        assertNull(request(mark, "/5000000/"));
    }

    @Test
    public void ageRestrictedProgrammeAsksForThePassword() {
        loginWithLicence();
        tap("TV");
        tap("TV guide");
        tap("Restricted");
        int mark = mark();
        tap("From the beginning");
        tap("This device");
        enterPassword("0000");
        host.waitFor("the refusal", () -> ShadowToast.showedToast("Incorrect password."), 10000);
        assertNull(request(mark, "stream.m3u8"));
        host.current().findViewById(R.id.holder_btn_enter_password).performClick();
        enterPassword("1234");
        waitForPlayback(mark);
        assertNotNull(request(mark, "/password/check {\"password\":\"0000\"}"));
        assertNotNull(request(mark, "/password/check {\"password\":\"1234\"}"));
        assertFalse(App.getInstance().isAgeRestrictionLocked());
    }

    private void enterPassword(String password) {
        host.waitFor("the password dialog", () -> find("OK") != null, 10000);
        ((EditText) find("OK").getRootView().findViewById(R.id.dialog_fragment_enter_password_editPassword)).setText(password);
        tap("OK");
    }

    @Test
    public void positionIsSavedWhilePlayingAndAfterAndTheWatchingRowShowsIt() {
        loginWithLicence();
        tap("Cinema");
        tap("All titles");
        tap("The Quiet Valley");
        tap("Play for free");
        int mark = mark();
        tap("This device");
        waitForPlayback(mark);
        host.settle(3000);
        host.current().findViewById(R.id.btn_info).performClick();
        host.waitFor("the title's detail, the position saved", () -> host.current() instanceof SimpleActivity
                && savedPosition(mark, "playing=vod&id=1&") > 0, 10000);
        long whilePlaying = savedPosition(mark, "playing=vod&id=1&");
        assertEquals(3000, whilePlaying, 1500);
        host.pressBack();
        host.settle(2000);
        host.pressBack();
        host.waitFor("the cinema, the position saved", () -> host.current() instanceof MainActivity
                && savedPosition(mark, "playing=vod&id=1&") > whilePlaying, 10000);
        tap("Home");
        host.waitFor("the title first in the watching row", () -> find(((ViewGroup) host.current()
                .findViewById(R.id.watching_recycler)).getChildAt(0), "The Quiet Valley") != null, 10000);
    }

    /** The position of the last save (since the mark) of the watched item. */
    private static long savedPosition(int mark, String item) {
        long position = -1;
        for (String request : requestsSince(mark)) {
            position = request.contains(item) ? Long.parseLong(request.replaceAll(".*position=(\\d+).*", "$1")) : position;
        }
        return position;
    }

    @Test
    public void mobileDataWarningPausesAndContinueResumes() {
        loginWithLicence();
        tap("Settings");
        tap("Mobile and tablets");
        host.current().findViewById(R.id.data_watcher).performClick();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tap("TV");
        int mark = mark();
        tap("Watch");
        tap("Continue");
        waitForPlayback(mark);

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor("the warning, paused", () -> find("You are on mobile data. Watching video may use a lot of data.") != null
                && host.current().findViewById(R.id.btn_play).isShown(), 10000);
        tap("Cancel");
        host.waitFor("playing again", () -> ((VideoActivity) host.current()).player.isPlaying()
                && !host.current().findViewById(R.id.btn_play).isShown()
                && !host.current().findViewById(R.id.progress_bar).isShown(), 10000);
    }

    @Test
    public void mainScreenPutsItsBackgroundVideoBehindTheContent() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        loginAsNewUser();
        ViewGroup root = (ViewGroup) host.current().findViewById(R.id.activity_root);
        assertTrue(root.getChildAt(0) instanceof SurfaceView);
        host.waitFor("the video asked for", () -> !players.isEmpty(), 10000);
        assertEquals(R.raw.background_video, players.get(0).getSourceResId());
        // a placeholder, not a video: the player cannot prepare it and the screen goes on without
        tap("TV");
        tap("Recordings");
        assertTrue(host.current() instanceof MainActivity);
    }
}
