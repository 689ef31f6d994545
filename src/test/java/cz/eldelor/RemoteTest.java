/*
 * Tests of choosing where to play and of the remote control for a box on the account, against the
 * stub server. Each command is checked through the server's request log: send runs an action and
 * waits until both the command body and a new read of the box's state appear. The remote's
 * fragment is taken from the activity to call its seek bar callbacks and, through reflection, its
 * loader callbacks with results that failed while the server was stopped. The tests also cover
 * power off, playback of a title on the box and the remote's clock stopping when it is left.
 */
package cz.eldelor;

import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.fragment.EpgDetailHomeFragment;
import cz.eldelor.fragment.RemoteFragment;
import cz.eldelor.loader.GETRecordingsLoader;
import cz.eldelor.loader.GETVodLoader;
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.util.Utils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing where to play (this phone or a box of the account) and the remote control of a box. */
public class RemoteTest extends DevicesTestBase {

    @Test
    public void playAsksWhereWithBoxesOnTheAccountAndPlaysOnThisPhone() {
        loginAsNewUser();
        openProgrammeNow();
        click(host.current().findViewById(R.id.play_button));
        host.waitFor("the choice", () -> dialogText("This device") != null, 10000);
        assertNotNull(dialogText("Set-top box: Living room box"));
        assertNotNull(dialogText("Smart TV: Bedroom TV"));
        // Choosing this phone must start the live player, with no box involved.
        chooseInDialog(R.id.dialog_choose_device_list, "This device");
        host.waitFor("the player", () -> startedLast(LiveVideoActivity.class), 10000);
    }

    @Test
    public void withNoBoxOnTheContractPlayStartsOnThisPhone() {
        // This contract has no box, so play starts on the phone at once and no choice dialog is
        // shown.
        login("Cottage");
        openProgrammeNow();
        click(host.current().findViewById(R.id.play_button));
        host.waitFor("the player", () -> startedLast(LiveVideoActivity.class), 10000);
        assertNull(dialogText("This device"));
    }

    @Test
    public void remoteShowsWhatTheBoxPlaysAndSendsItsCommands() throws Exception {
        loginAsNewUser();
        String title = openProgrammeNow();
        click(host.current().findViewById(R.id.play_button));
        host.waitFor("the choice", () -> dialogText("Set-top box: Living room box") != null, 10000);
        chooseInDialog(R.id.dialog_choose_device_list, "Set-top box: Living room box");
        host.waitFor("the box's programme", () -> title.equals(shown(R.id.txtTitle)) && shown(R.id.txtTime).contains(" - "), 15000);
        // A single play must send exactly one playLive command, counted across the whole log.
        assertEquals(1, count("\"action\":\"playLive\"}"));
        // the channel's logo (Picasso may have it cached from an earlier test)
        host.waitFor("the logo", () -> ((ImageView) host.current().findViewById(R.id.imgCover)).getDrawable() != null, 10000);
        // The remote is the activity's first fragment; it is kept so the test can call its
        // callbacks directly.
        RemoteFragment remote = (RemoteFragment) ((SimpleActivity) host.current()).getSupportFragmentManager().getFragments().get(0);

        send(() -> click(host.current().findViewById(R.id.btnChannelUp)), "{\"action\":\"chup\"}");
        host.waitFor("the next channel's programme", () -> !title.equals(shown(R.id.txtTitle)) && !shown(R.id.txtTitle).isEmpty(), 10000);
        String next = shown(R.id.txtTitle);
        SeekBar volume = (SeekBar) host.current().findViewById(R.id.remote_volume_seek);
        send(() -> {
            volume.setProgress(70);
            // Setting progress from code is not a touch, so the stop-tracking callback is called
            // by hand to send the volume.
            remote.onStopTrackingTouch(volume);
        }, "{\"volume\":70,\"action\":\"volset\"}");
        assertEquals(70, volume.getProgress());
        send(() -> chooseInMenu(R.id.btnAudio, "deu"), "{\"lang\":\"deu\",\"action\":\"setAudio\"}");
        send(() -> chooseInMenu(R.id.btnSubs, "deu"), "{\"lang\":\"deu\",\"action\":\"setSubtitles\"}");
        // Choosing None sends a null language.
        send(() -> chooseInMenu(R.id.btnSubs, "None"), "{\"lang\":null,\"action\":\"setSubtitles\"}");
        send(() -> click(host.current().findViewById(R.id.btnPlayPause)), "{\"action\":\"pause\"}");
        SeekBar position = (SeekBar) host.current().findViewById(R.id.seekPosition);
        send(() -> {
            position.setProgress(10);
            remote.onStopTrackingTouch(position);
        }, "\"action\":\"seek\"}");
        // The seek position must be a 13-digit number, a time in milliseconds.
        assertTrue(log().matches("(?s).*\\{\"position\":\\d{13},\"action\":\"seek\"}.*"));
        send(() -> click(host.current().findViewById(R.id.btnStart)), "\"action\":\"playTimeshift\"}");
        host.waitFor("the programme from its start", () -> next.equals(shown(R.id.txtTitle)) && shown(R.id.txtTime).contains(" - "), 10000);
        send(() -> click(host.current().findViewById(R.id.btnLive)), "\"action\":\"playLive\"}");
        click(host.current().findViewById(R.id.btnRec));
        // Rec on a programme that is not recorded sends a POST to the recordings endpoint.
        host.waitFor("the recording", () -> log().contains("POST http://127.0.0.1:" + StubServer.port() + "/recordings/"), 10000);
        // the guide now marks the programme recorded: Rec deletes it, and the box goes on in timeshift
        send(() -> click(host.current().findViewById(R.id.btnStart)), "\"action\":\"playTimeshift\"}");
        host.waitFor("the programme from its start", () -> next.equals(shown(R.id.txtTitle)) && shown(R.id.txtTime).contains(" - "), 10000);
        send(() -> {
            click(host.current().findViewById(R.id.btnRec));
            tapInDialog("Yes");
        }, "\"action\":\"playTimeshift\"}");
        assertTrue(log().contains("DELETE http://127.0.0.1:" + StubServer.port() + "/recordings/"));
        click(host.current().findViewById(R.id.btnInfo));
        host.waitFor("the programme's detail", () -> host.current() instanceof SimpleActivity
                && ((SimpleActivity) host.current()).getSupportFragmentManager().getFragments().get(0) instanceof EpgDetailHomeFragment, 10000);
        // State reads are counted before leaving the detail, so the wait proves that the remote
        // polls the box again once it is back.
        int polls = count("/devices/101/state");
        host.pressBack();
        host.waitFor("the box's state read again", () -> count("/devices/101/state") > polls, 10000);
        // the box's own remote goes back further than the guide keeps: the remote still follows the box
        call(session(Utils.getDeviceId(), "robolectric"), "POST", "/devices/101/remote", "{\"action\":\"playTimeshift\",\"channel_id\":1,\"position\":"
                + (System.currentTimeMillis() - 60 * 3600000L) + "}");
        // The command is sent with this phone's session straight to the server, as the box's own
        // remote would send it, 60 hours back.
        send(() -> click(host.current().findViewById(R.id.btnPlayPause)), "{\"action\":\"pause\"}");
        String news = airingNow(1);
        // Live must follow the box's channel, so the remote shows the programme airing now on
        // channel 1.
        send(() -> click(host.current().findViewById(R.id.btnLive)), "{\"channel_id\":1,\"action\":\"playLive\"}");
        host.waitFor("its live programme", () -> news.equals(shown(R.id.txtTitle)), 10000);
        // the recordings request fails: told as the other requests' errors are, and the guide stands in
        StubServer.stop();
        // With the server stopped, the loader returns null; the server is restarted on the
        // configured port or the default one before the failed result is handed to the remote's
        // callbacks.
        GETRecordingsLoader failed = new GETRecordingsLoader(App.getInstance());
        assertNull(failed.loadInForeground());
        StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        ReflectionHelpers.<LoaderCallbacks<GETRecording[]>>getField(remote, "recordingsCallbacks").onLoadFinished(failed, null);
        host.waitFor("the error", () -> host.current().findViewById(R.id.retryButton) != null
                && host.current().findViewById(R.id.retryButton).isShown(), 10000);
        // The error shows, yet the title stays, taken from the guide.
        assertEquals(news, shown(R.id.txtTitle));
        send(() -> click(host.current().findViewById(R.id.kuki_remote_switch_button)), "{\"action\":\"poweroff\"}");
        // Power off clears the title and shows the text to turn the TV on.
        host.waitFor("the box off", () -> text("Turn the TV on") != null && shown(R.id.txtTitle).isEmpty(), 5000);
    }

    @Test
    public void aTitlePlayedOnTheBoxShowsWithTheTimeLeft() throws Exception {
        loginAsNewUser();
        click(host.current().findViewById(R.id.home_cinema));
        host.waitFor("the cinema", () -> text("All titles") != null, 10000);
        click(text("All titles"));
        host.waitFor("the titles", () -> text("The Quiet Valley") != null, 10000);
        click(text("The Quiet Valley"));
        host.waitFor("the title's detail", () -> host.current().findViewById(2131624136) != null
                && host.current().findViewById(2131624136).isShown(), 10000);
        click(host.current().findViewById(2131624136));
        host.waitFor("the choice", () -> dialogText("Set-top box: Living room box") != null, 10000);
        chooseInDialog(R.id.dialog_choose_device_list, "Set-top box: Living room box");
        host.waitFor("the box's title", () -> "The Quiet Valley".equals(shown(R.id.txtTitle)), 15000);
        // The time shows what is left, with a minus sign, and the length, 01:30:00; the pattern
        // accepts anything from -01:20:00 to -01:39:59 left.
        assertTrue(shown(R.id.txtTime), shown(R.id.txtTime).matches("-01:[23]\\d:\\d\\d \\| 01:30:00"));
        // Channel up is hidden while a title plays.
        assertFalse(host.current().findViewById(R.id.btnChannelUp).isShown());
        assertTrue(log().matches("(?s).*/devices/101/remote \\{\"vod_id\":1,.*\"action\":\"playVOD\"}.*"));
        // the catalogue request for a new title fails: told as an error, and polling goes on
        RemoteFragment remote = (RemoteFragment) ((SimpleActivity) host.current()).getSupportFragmentManager().getFragments().get(0);
        StubServer.stop();
        GETVodLoader failed = new GETVodLoader(App.getInstance());
        assertNull(failed.loadInForeground());
        StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        // needsRefresh is set so that the failed catalogue result is delivered as it would be for
        // a new title.
        ReflectionHelpers.setField(remote, "needsRefresh", true);
        ReflectionHelpers.<LoaderCallbacks<List<GETVod>>>getField(remote, "vodLoaderCallbacks").onLoadFinished(failed, null);
        // Polling still goes on after the failed catalogue request, as this command's wait proves.
        send(() -> click(host.current().findViewById(R.id.btnPlayPause)), "{\"action\":\"pause\"}");
        // leaving the remote stops its clock
        TextView time = (TextView) host.current().findViewById(R.id.txtTime);
        // The view is held before leaving, so its text can still be read once the remote is gone.
        host.pressBack();
        String last = time.getText().toString();
        // Over 2.5 s a running clock would change the text, so an equal text shows that the clock
        // stopped.
        host.settle(2500);
        assertEquals(last, time.getText().toString());
    }

    /** Does what sends a command to the box, then waits until the box's state was read again. */
    void send(Runnable action, String body) {
        // Both counts are taken before the action, so the wait needs a new command and a new state
        // read after it.
        int sent = count(body);
        int polls = count("/devices/101/state");
        action.run();
        host.waitFor("the command " + body, () -> count(body) > sent && count("/devices/101/state") > polls, 10000);
        host.settle(300);
    }

    /**
     * Counts the times a text occurs in the log: quoting makes braces literal, and limit -1 keeps
     * the pieces after a match at the end, so "aXbX" split on X gives 3 pieces, which makes 2.
     */
    static int count(String text) {
        return log().split(java.util.regex.Pattern.quote(text), -1).length - 1;
    }

    /**
     * Taps the button, then finds the item by title in the latest popup menu and calls its click
     * listener directly; if no item matches, it throws AssertionError.
     */
    void chooseInMenu(int buttonId, String title) {
        click(host.current().findViewById(buttonId));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    /**
     * Gives the text of a TextView on the current activity.
     */
    String shown(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
