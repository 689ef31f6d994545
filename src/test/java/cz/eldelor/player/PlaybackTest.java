/*
 * Drives the app screen by screen under Robolectric against the stub server, using
 * PlayerTestBase's tap, click and wait helpers. Each test logs in, usually switches this phone's
 * licence on, acts as a user would and then checks both the screens and the requests the server
 * logged. A mark, the count of requests seen so far, is taken before each action, so only the
 * requests that follow it are searched. The local proxy is shut down after every test by the base
 * class, so each test's player starts on a fresh proxy.
 */
package cz.eldelor.player;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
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
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.player.proxy.HlsProxyServer;
import cz.eldelor.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The playback jobs, from the app's start on the replacement server. */
public class PlaybackTest extends PlayerTestBase {

    /**
     * Starting live asks for a play token for news24 and then the signed master playlist. Leaving
     * the programme detail and then the player must stop the local HLS proxy.
     */
    @Test
    public void liveChannelPlaysThroughTheProxyAndBackStopsIt() throws Exception {
        loginWithLicence();
        // watchLive takes its mark before tapping Watch, so the token and master playlist requests
        // fall after it.
        int mark = watchLive();
        assertTrue(host.current() instanceof LiveVideoActivity);
        assertNotNull(request(mark, "/playtoken {\"type\":\"live\",\"ident\":\"news24\"}"));
        assertNotNull(request(mark, "/news24/stream.m3u8?type=live&sign="));
        // Waits for the logo because it loads after the player opens; the title and time are read
        // only once it is there.
        host.waitFor("the channel logo", () -> ((ImageView) view(R.id.img_logo)).getDrawable() != null, 10000);
        String title = ((TextView) view(R.id.txt_title)).getText().toString();
        // The title must be real text, not empty and not the "No title" placeholder.
        assertTrue(title, !title.isEmpty() && !title.equals("No title"));
        // The time row must read as a span of whole hours, such as "9:00 - 10:00".
        assertTrue(((TextView) view(R.id.txt_time)).getText().toString().matches("\\d+:00 - \\d+:00"));
        // The port is read now, while the proxy runs, so it can be probed once the player has
        // gone.
        int proxyPort = HlsProxyServer.getInstance().getPort();

        click(R.id.btn_info);
        // The title is quoted so that dots, brackets and similar characters in it match literally.
        host.waitFor("the programme detail", () -> host.current() instanceof SimpleActivity && find(Pattern.quote(title)) != null, 10000);
        // The first back closes the detail and the second closes the player.
        host.pressBack();
        host.pressBack();
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 10000);
        // If a connect succeeds, something still listens on the port and the test fails. A
        // ConnectException is the passing case, and the try-with-resources closes any socket that
        // did open.
        try (Socket ignored = new Socket("127.0.0.1", proxyPort)) {
            throw new AssertionError("the proxy still listens");
        } catch (ConnectException expected) {
            // stopped
        }
    }

    @Test
    public void playPauseButtonPausesThenPlayResumes() {
        loginWithLicence();
        watchLive();
        click(R.id.btn_play_pause);
        // Paused means both the player has stopped and the separate play button is shown.
        host.waitFor("paused", () -> !((VideoActivity) host.current()).player.isPlaying() && view(R.id.btn_play).isShown(), 10000);
        click(R.id.btn_play);
        // Resumed also needs the progress bar gone, so buffering is not taken for playback.
        host.waitFor("playing again", () -> ((VideoActivity) host.current()).player.isPlaying()
                && !view(R.id.btn_play).isShown() && !view(R.id.progress_bar).isShown(), 10000);
    }

    @Test
    public void anotherChannelHandedToThePlayerKeepsItsAgeRestrictionForWatch() {
        loginWithLicence();
        watchLive();
        // as a second start of the player would, for the channel restricted to 18
        host.deliver(LiveVideoActivity.newIntent(host.current(), 5, 18));
        host.pressBack();
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 10000);
        // The mark is taken after returning, so the first playback's requests are left out.
        int mark = mark();
        tap("Watch");
        host.waitFor("the password dialog", () -> find("OK") != null, 10000);
        // While the password dialog waits, no request containing "latenight" may have been made.
        assertNull(request(mark, "latenight"));
    }

    @Test
    public void timeshiftSeeksIntoTheProgrammeRestartsItAndGoesBackToLive() {
        loginWithLicence();
        watchLive();
        SeekBar bar = (SeekBar) view(R.id.vod_seekbar);
        // The secondary progress is the elapsed part of the programme in ms. The test waits until
        // more than a minute has elapsed, allowing up to 70 s.
        host.waitFor("a minute of the programme to seek back into", () -> bar.getSecondaryProgress() > 60000, 70000);
        // The programme's start is now minus the elapsed time, rounded to a whole minute. For
        // example, 1,865,200 ms elapsed at 10:31:05.2 gives 10:00:00.0 in epoch ms.
        long programmeStart = Math.round((System.currentTimeMillis() - bar.getSecondaryProgress()) / 60000.0) * 60000;
        int mark = mark();
        // The target is half of what has elapsed, for example 60,000 ms of 120,000.
        int target = bar.getSecondaryProgress() / 2;
        drag(bar, target);
        // The start= sent must be the programme start plus the target, within 1% of the bar's
        // maximum; a maximum of 3,600,000 allows 36,000 ms.
        assertEquals(programmeStart + target, number(waitForRequest(mark, "stream.m3u8?start="), "start"), bar.getMax() / 100.0);
        waitForPlayback(mark);
        // Integer division here gives a whole-ms tolerance, still 1% of the maximum.
        assertEquals(target, bar.getProgress(), bar.getMax() / 100);

        mark = mark();
        click(R.id.btn_previous);
        // Previous restarts the programme from its start. The trailing & makes the start number
        // end exactly there.
        waitForRequest(mark, "stream.m3u8?start=" + programmeStart + "&");
        waitForPlayback(mark);
        mark = mark();
        click(R.id.btn_next);
        // Next goes back to the live master playlist.
        waitForRequest(mark, "/news24/stream.m3u8?type=live&sign=");
        waitForPlayback(mark);
    }

    @Test
    public void withoutTheLicenceThePhoneDoesNotPlay() {
        loginAsNewUser();
        tap("TV");
        int mark = mark();
        tap("Watch");
        // A new user has no licence, so Watch only shows the refusal and returns to the main
        // screen.
        host.waitFor("the refusal", () -> ShadowToast.showedToast("This device is not allowed to play. Register it first."), 10000);
        host.waitFor("the main screen", () -> host.current() instanceof MainActivity, 10000);
        assertNull(request(mark, "stream.m3u8"));
    }

    @Test
    public void recordAndDeleteInThePlayerThenPlayTheRecordingFromItsWatchedPosition() {
        loginWithLicence();
        int mark = watchLive();
        TextView title = (TextView) view(R.id.txt_title);
        // holds the record loader's thread after it marks the guide, so the guide's reload lands first
        App.getInstance().getContentResolver().registerContentObserver(EpgContentProvider.buildEpgUri("program"), false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt is turned into a test failure rather than ignored.
                    throw new AssertionError(e);
                }
            }
        });
        // The first press of the settings button records the current programme.
        click(R.id.btn_settings);
        // number reads the digits after "/recordings/", so "/recordings/42" gives 42; the + ""
        // makes it the id as text for the DELETE check.
        String id = number(waitForRequest(mark, "/recordings/"), "/recordings") + "";
        // The recording mark is the left compound drawable of the title.
        host.waitFor("the recording mark", () -> title.getCompoundDrawables()[0] != null, 20000);
        host.settle(3000);
        // After three more seconds the mark must still be there, not cleared by the loader's late
        // answer.
        assertNotNull("the mark stays once the record loader answers", title.getCompoundDrawables()[0]);
        click(R.id.btn_settings);
        // A second press asks whether to delete the recording, and Yes confirms it.
        tap("Yes");
        waitForRequest(mark, "DELETE http://127.0.0.1:" + stubserver.StubServer.port() + "/recordings/" + id);
        host.waitFor("no recording mark", () -> title.getCompoundDrawables()[0] == null, 20000);
        // A third press records again, so there is a recording to play below.
        click(R.id.btn_settings);
        host.waitFor("the recording mark", () -> title.getCompoundDrawables()[0] != null, 20000);
        String name = title.getText().toString();
        host.pressBack();
        // The recording should open where the live player was left, so the time of leaving is the
        // expected start.
        long left = System.currentTimeMillis();

        tap("Recordings");
        tap(name);
        // The pattern matches the "Play from" button whatever position it shows.
        mark = playHere("Play from .*");
        assertTrue(host.current() instanceof EpisodeVideoActivity);
        // the app's clock follows the real one in the host's steps, seconds apart on a loaded machine
        assertEquals(left, number(request(mark, "stream.m3u8?start="), "start"), 10000.0);
        click(R.id.btn_settings);
        // In the recording's own player the same button only reports that the programme is already
        // recorded.
        assertTrue(ShadowToast.showedToast("This program is already recorded."));
    }

    @Test
    public void episodePlaysFromItsStartThenFromTheWatchedPosition() {
        loginWithLicence();
        tap("TV");
        tap("Series");
        tap("Tom's Garden");
        int mark = playHere("Play");
        // start= is the episode's start time; the resumed request must be this value plus the
        // watched time.
        long start = number(request(mark, "stream.m3u8?start="), "start");
        // About five seconds of playback before leaving.
        host.settle(5000);
        host.pressBack();
        host.waitFor("the episode detail", () -> !(host.current() instanceof VideoActivity), 10000);
        // The last position report since the mark, rounded down to whole seconds: 5,430 becomes
        // 5,000.
        long watched = number(last(mark, "playing=episode"), "position") / 1000 * 1000;
        assertEquals(5000, watched, 2000);
        host.pressBack();
        tap("Tom's Garden");
        // The resume button shows the saved position as minutes and seconds.
        mark = playHere("Play from " + Utils.formatMinutesSeconds(watched));
        // For example, start S and 5,000 ms watched must give start=S+5000, followed by &.
        assertNotNull(request(mark, "stream.m3u8?start=" + (start + watched) + "&"));
    }

    @Test
    public void vodPlaysFromTheWatchedPositionOrFromItsStart() {
        loginWithLicence();
        tap("Home");
        tap("Iron Road");
        // "Continue from 21:00" is 21 × 60 × 1000 = 1,260,000 ms, the start= checked next.
        int mark = playHere("Continue from 21:00");
        assertTrue(host.current() instanceof VODActivity);
        assertNotNull(request(mark, "/vod-iron-road/stream.m3u8?start=1260000&type=vod&sign="));
        mark = mark();
        // Previous drops the saved position and plays the title from zero.
        click(R.id.btn_previous);
        waitForPlayback(mark);
        assertNotNull(request(mark, "/vod-iron-road/stream.m3u8?start=0&"));
    }

    @Test
    public void audioAndSubtitleChoicesReachTheDecoder() {
        loginWithLicence();
        tap("Home");
        tap("Iron Road");
        playHere("Play");
        // Each call returns the track that was checked before its own choice, so the call with
        // null that follows shows whether the choice took hold.
        assertEquals("Track 1 - [eng]", chooseTrack(R.id.btn_audio, "Track 2 - [deu]"));
        assertEquals("Track 2 - [deu]", chooseTrack(R.id.btn_audio, null));
        // Subtitles start disabled, and the English track is then chosen.
        assertEquals("Disable", chooseTrack(R.id.btn_subs, "Track 1 - [eng]"));
        assertEquals("Track 1 - [eng]", chooseTrack(R.id.btn_subs, null));
    }

    /** Opens the enabled track menu, chooses the track (if any); returns the one checked. */
    private String chooseTrack(int button, String track) {
        // The menu opens only from an enabled button.
        host.waitFor("the track menu", () -> view(button).isEnabled(), 10000);
        host.settle(1100); // the menu is rebuilt with the decoder's choice every second
        click(button);
        // Robolectric keeps the popup menu most recently shown, which is the one this click
        // opened.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        String checked = null;
        for (int i = 0; i < menu.size(); i++) {
            // Each item's check state is read before that item's own action runs; if nothing is
            // checked, null is returned.
            checked = menu.getItem(i).isChecked() ? menu.getItem(i).getTitle().toString() : checked;
            if (menu.getItem(i).getTitle().toString().equals(track)) {
                // The chosen item is fired through the menu, as a tap on it would.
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
        click(R.id.quality_menu);
        // Low is chosen in the quality menu and then confirmed with Select.
        tap("Low");
        tap("Select");
        // The licence is switched on after the quality setting, so the first stream already
        // carries the cap.
        switchLicenceOn();
        int mark = watchLive();
        // Three seconds let variant playlists and segments be fetched before the log is checked.
        host.settle(3000);
        String master = request(mark, "/stream.m3u8?type=live&sign=");
        // The chosen quality reaches the master request as maxbitrate 1500000.
        assertTrue(master.endsWith("&maxbitrate=1500000"));
        // Reduces the request to its "sign=…" token, which later requests of the same stream
        // carry.
        String sign = master.replaceAll(".*(sign=\\w+).*", "$1");
        // Every later request with that sign must be the master playlist, a key, or a path under
        // the /1500000/ variant, so no other bitrate was fetched.
        for (String request : requestsSince(mark)) {
            assertFalse(request, request.contains(sign) && !request.contains("/stream.m3u8") && !request.contains("/1500000/")
                    && !request.contains("/key?"));
        }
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
        // The wrong password 0000 must be refused with no stream requested.
        enterPassword("0000");
        host.waitFor("the refusal", () -> ShadowToast.showedToast("Incorrect password."), 10000);
        assertNull(request(mark, "stream.m3u8"));
        // The holder's button opens the password dialog again.
        click(R.id.holder_btn_enter_password);
        enterPassword("1234");
        // After the correct password, the stream plays.
        waitForPlayback(mark);
        assertNotNull(request(mark, "/password/check {\"password\":\"0000\"}"));
        assertNotNull(request(mark, "/password/check {\"password\":\"1234\"}"));
        // A correct password lifts the age lock for the whole app, not only for this programme.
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
        // With null, only the device is chosen, because the free play was already tapped.
        int mark = playHere(null);
        host.settle(3000);
        click(R.id.btn_info); // the player pauses under the title's detail
        host.waitFor("the detail, the position saved", () -> host.current() instanceof SimpleActivity
                && number(last(mark, "playing=vod&id=1&"), "position") > 0, 10000);
        long whilePlaying = number(last(mark, "playing=vod&id=1&"), "position");
        // About three seconds of play, give or take 1.5 s.
        assertEquals(3000, whilePlaying, 1500);
        // The first back returns to the player and the second leaves it.
        host.pressBack();
        host.settle(2000);
        host.pressBack();
        // The position sent on leaving must exceed the one sent under the detail.
        host.waitFor("the cinema, the position saved", () -> host.current() instanceof MainActivity
                && number(last(mark, "playing=vod&id=1&"), "position") > whilePlaying, 10000);
        tap("Home");
        host.waitFor("the title first in the watching row",
                () -> find(((ViewGroup) view(R.id.watching_recycler)).getChildAt(0), "The Quiet Valley") != null, 10000);
    }

    @Test
    public void mobileDataWarningPausesAndContinueResumes() {
        loginWithLicence();
        tap("Settings");
        tap("Mobile and tablets");
        // Turns the mobile data warning on in the settings.
        click(R.id.data_watcher);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network is made both the mobile entry and the active network of the
        // shadow connectivity service.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // Sent as sticky, so receivers registered later, such as the player's, get it when they
        // register.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tap("TV");
        int mark = mark();
        tap("Watch");
        // Continue answers the warning shown before playback.
        tap("Continue");
        waitForPlayback(mark);

        // A new broadcast during playback brings the warning back and pauses the player.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.waitFor("the warning, paused", () -> find("You are on mobile data. Watching video may use a lot of data.") != null
                && view(R.id.btn_play).isShown(), 10000);
        // Dismissing the warning with Cancel must still let playback resume.
        tap("Cancel");
        host.waitFor("playing again", () -> ((VideoActivity) host.current()).player.isPlaying()
                && !view(R.id.btn_play).isShown() && !view(R.id.progress_bar).isShown(), 10000);
    }

    @Test
    public void mainScreenPutsItsBackgroundVideoBehindTheContent() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on has its shadow collected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        loginAsNewUser();
        // The SurfaceView is the root's first child, so it is drawn beneath the rest of the
        // content.
        assertTrue(((ViewGroup) view(R.id.activity_root)).getChildAt(0) instanceof SurfaceView);
        host.waitFor("the video asked for", () -> !players.isEmpty(), 10000);
        // The first player made is given the raw background_video resource.
        assertEquals(R.raw.background_video, players.get(0).getSourceResId());
        // a placeholder, not a video: the player cannot prepare it and the screen goes on without
        tap("TV");
        tap("Recordings");
        // Moving through the sections still works, on the main screen.
        assertTrue(host.current() instanceof MainActivity);
    }
}
