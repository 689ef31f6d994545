/*
 * Tests the TV home screen. Carousel slides start LiveVideoActivity with a channel id and an age
 * restriction, and the menu's Watch and section entries open what they name. A mobile data warning
 * still plays after the channel list is reread, and Watch plays the channel played last. The
 * carousel wraps from its first slide to its last, and its loader copes with a null server answer.
 * tapSlide is the shared step: the first tap on a slide centres it and a second tap selects it.
 */
package cz.eldelor;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;

import cz.eldelor.activity.LiveVideoActivity;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.EpgFragment;
import cz.eldelor.fragment.TvHomeFragment;
import cz.eldelor.fragment.TvRecordingsFragment;
import cz.eldelor.fragment.TvSeriesFragment;
import cz.eldelor.loader.GETTvCarouselLoader;
import cz.eldelor.rest.CuckooRestIface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The TV home: its carousel and its menu. */
public class TvTest extends TvTestBase {

    /**
     * Clicks the image next to the slide's first line, which shares the text's parent. The settle
     * lets the carousel finish moving before the next tap or check.
     */
    private void tapSlide(String line1) {
        host.waitFor("the slide " + line1, () -> viewWithText(line1) != null, 10000);
        ((View) viewWithText(line1).getParent()).findViewById(R.id.image).performClick();
        host.settle(800);
    }

    @Test
    public void carouselSlidePlaysItsChannel() {
        openTv();
        // The server's slides; the 18+ channel's slide is locked for a new user.
        host.waitFor("the slides", () -> viewWithText("News 24") != null && viewWithText("Kids Zone") != null
                && viewWithText("Locked content") != null, 10000);
        tapSlide("Kids Zone"); // brings it to the centre
        int before = host.startedIntents.size();
        tapSlide("Kids Zone"); // selects it
        Intent play = waitForStart(LiveVideoActivity.class, before);
        // The Kids Zone slide plays channel 3 with no age restriction.
        assertEquals(3, play.getLongExtra("channelID", -1));
        assertEquals(0, play.getIntExtra("ageRestriction", -1));
    }

    @Test
    public void tvMenuWatchesAndOpensTheSections() {
        openTv();
        int before = host.startedIntents.size();
        click(viewWithText("Watch")); // no channel kept yet: the first one
        assertEquals(1, waitForStart(LiveVideoActivity.class, before).getLongExtra("channelID", -1));
        host.waitFor("the player closed", () -> !(host.current() instanceof LiveVideoActivity), 20000);
        host.waitFor("the TV menu", () -> viewWithText("TV guide") != null, 10000);
        click(viewWithText("TV guide"));
        host.waitFor("the TV guide", () -> fragment() instanceof EpgFragment, 10000);
        host.pressBack();
        click(viewWithText("Recordings"));
        host.waitFor("the recordings", () -> fragment() instanceof TvRecordingsFragment, 10000);
        host.pressBack();
        click(viewWithText("Series"));
        host.waitFor("the series", () -> fragment() instanceof TvSeriesFragment, 10000);
    }

    @Test
    public void watchOnMobileDataPlaysTheFirstChannelOnceConfirmedAfterTheChannelsChanged() {
        loginAsNewUser();
        click(viewWithText("Settings"));
        click(viewWithText("Mobile and tablets"));
        // Turns the mobile data watcher on. The shadowed ConnectivityManager is then given a
        // connected mobile network, so Watch meets the warning.
        click(host.current().findViewById(R.id.data_watcher));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        click(host.current().findViewById(R.id.home_tv));
        host.waitFor("the TV section", () -> fragment() instanceof TvHomeFragment, 10000);
        click(viewWithText("Watch")); // no channel kept yet: the first one, after the warning
        host.waitFor("the warning", () -> dialogText("Continue") != null, 10000);
        Dialog warning = ShadowDialog.getLatestDialog();
        // the EPG update changes the channels while the warning shows: their list is read again
        EpgContentProvider.notifyChanged();
        // A different latest dialog shows the warning was built again after the reread. The first
        // warning is still confirmed and must start channel 1.
        host.waitFor("the channels read again", () -> ShadowDialog.getLatestDialog() != warning, 10000);
        int before = host.startedIntents.size();
        ((MaterialDialog) warning).getActionButton(DialogAction.POSITIVE).performClick();
        Intent play = waitForStart(LiveVideoActivity.class, before);
        assertEquals(1, play.getLongExtra("channelID", -1));
        assertEquals(0, play.getIntExtra("ageRestriction", -1));
    }

    @Test
    public void watchPlaysTheChannelPlayedLast() {
        openTv();
        tapSlide("Kids Zone");
        int before = host.startedIntents.size();
        tapSlide("Kids Zone");
        waitForStart(LiveVideoActivity.class, before);
        host.waitFor("the player closed", () -> !(host.current() instanceof LiveVideoActivity), 20000);
        host.waitFor("the TV menu", () -> viewWithText("Watch") != null, 10000);
        before = host.startedIntents.size();
        click(viewWithText("Watch"));
        // Watch now plays channel 3, the one the Kids Zone slide played, rather than the first
        // channel.
        assertEquals(3, waitForStart(LiveVideoActivity.class, before).getLongExtra("channelID", -1));
    }

    @Test
    public void carouselWrapsAroundFromTheFirstSlide() {
        openTv();
        host.waitFor("the slides", () -> viewWithText("Locked content") != null, 10000);
        // The locked slide (the last) sits before the first: a tap brings it to the centre, then selects it.
        tapSlide("Locked content");
        int before = host.startedIntents.size();
        tapSlide("Locked content");
        Intent play = waitForStart(LiveVideoActivity.class, before);
        // The locked slide plays channel 5 with an age restriction of 18.
        assertEquals(5, play.getLongExtra("channelID", -1));
        assertEquals(18, play.getIntExtra("ageRestriction", -1));
    }

    @Test
    public void noSlidesFromTheServerAreNoError() {
        loginAsNewUser();
        // a server with no slides may answer with an empty body, which the app reads as null
        CuckooRestIface noSlides = (CuckooRestIface) Proxy.newProxyInstance(CuckooRestIface.class.getClassLoader(),
                new Class<?>[]{CuckooRestIface.class}, (proxy, method, args) -> null);
        assertNull(new GETTvCarouselLoader(App.getInstance()).callApi(noSlides));
    }
}
