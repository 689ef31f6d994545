/*
 * Checks the cinema screens end to end against the stub server. Each test logs in and opens the
 * cinema, moves through it by tapping menu ids and texts, and checks what it finds through view(),
 * which looks in the open dialog first and then on the screen. Results are checked in three
 * places: the views shown, the requests the stub server logged (through requests() or
 * StubServer.requests()), and the intents host recorded in startedIntents, where player() looks
 * for the one that starts VODActivity. inGrid scrolls the grid until a cover shows, lend fills in
 * the password dialog, and playOnThisDevice picks this phone from the device list.
 */
package cz.eldelor;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cz.eldelor.activity.VODActivity;
import cz.eldelor.fragment.CinemaAllFragment;
import cz.eldelor.fragment.CinemaDetailFragment;
import cz.eldelor.fragment.CinemaHomeFragment;
import cz.eldelor.fragment.CinemaRecommendedFragment;
import cz.eldelor.fragment.CinemaSearchFragment;
import cz.eldelor.model.rest.response.GETGenres;
import cz.eldelor.model.rest.response.GETVod;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cinema: its home, recommended, all titles and rentals, search, and a title's detail. */
public class CinemaTest extends AppTestBase {

    @Test
    public void cinemaHomeShowsTheCarouselWithAgeLocksAndItsMenuOpensEachList() {
        openCinema();
        // the pager starts on the first slide; the one before it, the last, is an adult title and shows locked
        host.waitFor("the locked page", () -> view(string(R.string.lock_content)) != null, 5000);
        // The locked page must not reveal the adult title's name.
        assertNull(view("Night Shift"));
        // The carousel page is opened by tapping its image, a sibling of the title's text, not the
        // text itself.
        clickPage("Stars Above");
        waitForDetail("Stars Above");
        host.pressBack();

        // Each menu entry opens its own list. Back returns to the cinema home, so the next entry
        // is on screen again.
        click(R.id.cinema_menu_top);
        host.waitFor("recommended", () -> fragment() instanceof CinemaRecommendedFragment, 5000);
        host.pressBack();
        click(R.id.cinema_menu_all);
        // All titles and rentals use the same fragment class; the boolean argument "rentals" tells
        // the two apart.
        host.waitFor("all titles", () -> fragment() instanceof CinemaAllFragment
                && !fragment().getArguments().getBoolean("rentals"), 5000);
        host.pressBack();
        click(R.id.cinema_menu_rentals);
        host.waitFor("rentals", () -> fragment() instanceof CinemaAllFragment
                && fragment().getArguments().getBoolean("rentals"), 5000);
        host.pressBack();
        click(R.id.cinema_search);
        host.waitFor("search", () -> fragment() instanceof CinemaSearchFragment, 5000);
    }

    @Test
    public void rentalsOfAnAccountWithoutAnyShowTheirEmptyText() {
        // This account owns no rentals, so the rentals list must show its no_payed_vods text.
        loginAs("free@example.com", "free1234");
        click(R.id.home_cinema);
        host.waitFor("the cinema menu", () -> host.current().findViewById(R.id.cinema_menu_rentals) != null, 10000);
        click(R.id.cinema_menu_rentals);
        host.waitFor("the empty text", () -> view(string(R.string.no_payed_vods)) != null, 10000);
    }

    @Test
    public void recommendedShowsTheServersTitlesAndATapOpensTheDetail() {
        openCinema();
        click(R.id.cinema_menu_top);
        host.waitFor("the recommended titles", () -> fragment() instanceof CinemaRecommendedFragment
                && view("The Quiet Valley") != null && view("Ocean Days") != null, 10000);
        clickPage("The Quiet Valley");
        waitForDetail("The Quiet Valley");
    }

    @Test
    public void allTitlesGridLocksAgeRestrictedCoversAndRentalsListTheOwnedTitles() {
        openCinema();
        click(R.id.cinema_menu_all);
        // clickable climbs from the adult-content label to the clickable cover item, whose tag
        // holds the title's GETVod.
        View locked = clickable(inGrid(string(R.string.adult_content)));
        assertEquals(4, ((GETVod) locked.getTag()).getId()); // Night Shift, 18+
        ImageView cover = (ImageView) locked.findViewById(R.id.cover);
        // getCreatedFromResId shows that the cover was set from the age-restriction drawable
        // resource, not from a loaded image.
        assertEquals(R.drawable.cov_agerestriction, shadowOf(cover.getDrawable()).getCreatedFromResId());
        // The grid holds 6 titles, the locked one among them.
        assertEquals(6, grid().getAdapter().getItemCount());
        tap(inGrid("Stars Above"));
        waitForDetail("Stars Above");
        // Two backs: from the detail to all titles, then to the cinema home, where the rentals
        // menu entry is.
        host.pressBack();
        host.pressBack();

        click(R.id.cinema_menu_rentals);
        View owned = inGrid("Iron Road");
        // Rentals lists only the one owned title, while all titles lists 6.
        assertEquals(1, grid().getAdapter().getItemCount());
        // The server's request log must include a /vod query with adult=true.
        assertTrue(StubServer.requests().toString().contains("/vod?adult=true"));
        tap(owned);
        waitForDetail("Iron Road");
    }

    @Test
    public void searchFiltersByAChosenGenreAtOnceAndByTypedTextAfterAPause() {
        openCinema();
        click(R.id.cinema_search);
        // The genre list has 7 entries; the first is the empty choice, so 6 real genres follow.
        host.waitFor("the genres and titles", () -> spinner().getCount() == 7 && grid().getAdapter().getItemCount() == 6, 10000);
        assertEquals(GETGenres.getEmpty(), spinner().getItemAtPosition(0));

        // Choosing a genre filters at once, so 2 s is enough to wait.
        spinner().setSelection(2);
        host.waitFor("the action titles", () -> grid().getAdapter().getItemCount() == 2, 2000);
        assertNotNull(inGrid("Stars Above"));

        ((EditText) host.current().findViewById(R.id.cinema_search)).setText("zzz");
        // "zzz" matches no title, so the search's not-found text must show.
        host.waitFor("the empty result", () -> view(string(R.string.search_not_found)) != null, 3000);
        ((EditText) host.current().findViewById(R.id.cinema_search)).setText("iron");
        // Straight after "iron" is typed, the grid still holds the empty result and no
        // subcategory=iron request exists yet, so typing alone does not search at once.
        assertEquals(0, grid().getAdapter().getItemCount());
        assertFalse(StubServer.requests().toString().contains("subcategory=iron"));
        // After a pause the search runs and finds the one title; the 3 s wait covers that pause.
        host.waitFor("the found title", () -> grid().getAdapter().getItemCount() == 1, 3000);
        // The request combines the genre chosen before (category=action) with the typed text as
        // its subcategory.
        assertTrue(StubServer.requests().toString().contains("/vod?category=action&subcategory=iron"));
        tap(inGrid("Iron Road"));
        waitForDetail("Iron Road");
    }

    @Test
    public void detailOfABoughtTitleShowsItsDataAndPlaysFromTheWatchedPosition() {
        openDetail("Iron Road");
        // The detail shows the year, the rating, the genre, the length and a play button; the text
        // is the assertion's message.
        for (String text : new String[]{"2022", "72%", "action", "110 min", string(R.string.play)}) {
            assertNotNull(text, view(text));
        }
        // A bought title offers no lend button at 49.
        assertNull(view(string(R.string.cinema_lend, "49")));
        // The images load in the background, so the test waits until all three ImageViews have a
        // drawable.
        host.waitFor("the cover and provider images", () -> image(R.id.cover) && image(R.id.provider)
                && image(R.id.movie_format), 5000);

        // Tapping "from 21:00" plays on from the watched position; the player's intent must carry
        // playFromWatched true.
        tap(view(string(R.string.vod_from, "21:00")));
        Intent player = playOnThisDevice();
        assertEquals(3, ((GETVod) player.getParcelableExtra("vod")).getId());
        assertTrue(player.getBooleanExtra("playFromWatched", false));
    }

    @Test
    public void freeTitleIsGrantedWithoutAPasswordThenPlays() {
        openDetail("The Quiet Valley");
        // A title priced at zero is granted by a single buy request, with no password dialog in
        // between.
        tap(view(string(R.string.play_for_ZERO)));
        Intent player = playOnThisDevice();
        assertEquals(1, ((GETVod) player.getParcelableExtra("vod")).getId());
        // The default is true, so this check passes only if the extra is present and set to false.
        assertFalse(player.getBooleanExtra("playFromWatched", true));
        assertEquals(1, requests("/vod/1/buy"));
    }

    @Test
    public void lendIsRefusedAsUnpaidWithTheServersDetailAndASecondPasswordSendsANewPurchase() {
        openDetail("Stars Above");
        // The password goes to the server as ticket=1234; the server refuses with the detail
        // "unpaid", which the app shows as a toast.
        lend("1234");
        host.waitFor("the refusal", () -> "unpaid".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(1, requests("/vod/5/buy ticket=1234"));

        // a global retry (of a request that failed on the network, or after a login) buys nothing
        LocalBroadcastManager.getInstance(host.current()).sendBroadcast(new Intent("retry-possible"));
        // The broadcast has been handled, and the count, now without the ticket part, must still
        // be the one earlier buy request.
        host.settle(500);
        assertEquals(1, requests("/vod/5/buy"));

        // Once the server accepts payments, the same lend succeeds, opens the device list, and
        // makes a second buy request with the ticket.
        StubServer.setAcceptPayments(true);
        lend("1234");
        Intent player = playOnThisDevice();
        assertEquals(5, ((GETVod) player.getParcelableExtra("vod")).getId());
        assertEquals(2, requests("/vod/5/buy ticket=1234"));
    }

    @Test
    public void ageLockedTitleShowsTheAgelessDetail() {
        openCinema();
        click(R.id.cinema_menu_all);
        // Tapping the locked cover opens the detail in its ageless form: it has the generic title,
        // but not the real name or the year view.
        tap(inGrid(string(R.string.adult_content)));
        host.waitFor("the detail", () -> fragment() instanceof CinemaDetailFragment
                && view(string(R.string.ageless_cinema_detail_title)) != null, 5000);
        assertNull(view("Night Shift"));
        assertNull(host.current().findViewById(R.id.year));
    }

    //region helpers

    private void openCinema() {
        // Waiting for "Stars Above" makes sure the carousel has loaded before any test taps the
        // menu.
        loginAsNewUser();
        click(R.id.home_cinema);
        host.waitFor("the cinema", () -> fragment() instanceof CinemaHomeFragment && view("Stars Above") != null, 10000);
    }

    private void openDetail(String title) {
        openCinema();
        click(R.id.cinema_menu_all);
        tap(inGrid(title));
        waitForDetail(title);
    }

    /** Scrolls the grid, as a user would, until a cover with this text shows; returns its title's view. */
    private View inGrid(String text) {
        // Each poll scrolls down half a grid height; at the bottom it jumps back to position 0, so
        // a title above the scroll position is found on a later pass. The child count check skips
        // scrolling until items are laid out.
        host.waitFor(text + " in the grid", () -> {
            RecyclerView grid = grid();
            if (view(text) == null && grid.getChildCount() > 0) {
                if (grid.canScrollVertically(1)) {
                    grid.scrollBy(0, grid.getHeight() / 2);
                } else {
                    grid.scrollToPosition(0);
                }
            }
            return view(text) != null;
        }, 10000);
        return view(text);
    }

    private void waitForDetail(String title) {
        host.waitFor("the detail of " + title, () -> fragment() instanceof CinemaDetailFragment
                && view(title) != null, 10000);
    }

    private void lend(String password) {
        // Stars Above is offered for lending at 59. The tap opens the password dialog, whose field
        // and OK button are then taken from the latest dialog.
        host.waitFor("the lend button", () -> view(string(R.string.cinema_lend, "59")) != null, 5000);
        tap(view(string(R.string.cinema_lend, "59")));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fragment_enter_password_editPassword)).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fragment_alert_button_ok).performClick();
        host.settle(300);
    }

    /** Chooses this device in the device list; returns the intent that started the player. */
    private Intent playOnThisDevice() {
        // The device list offers this phone as the own-mobile entry; choosing it starts the player
        // on this device.
        host.waitFor("the device list", () -> view(string(R.string.choose_device_own_mobile)) != null, 10000);
        tap(view(string(R.string.choose_device_own_mobile)));
        host.waitFor("the player", () -> player() != null, 10000);
        return player();
    }

    private Intent player() {
        // Scans the intents host recorded, in order, and returns the first one aimed at
        // VODActivity.
        for (Intent intent : host.startedIntents) {
            if (intent.getComponent().getClassName().equals(VODActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Counts the logged requests whose text contains the given part. For example, "/vod/5/buy
     * ticket=1234" matches only buy requests for title 5 that carried that ticket.
     */
    private int requests(String what) {
        int n = 0;
        for (String r : StubServer.requests()) {
            n += r.contains(what) ? 1 : 0;
        }
        return n;
    }

    private RecyclerView grid() {
        return (RecyclerView) host.current().findViewById(R.id.recycler_vods);
    }

    private boolean image(int id) {
        return ((ImageView) host.current().findViewById(id)).getDrawable() != null;
    }

    private Spinner spinner() {
        return (Spinner) host.current().findViewById(R.id.genre_filter);
    }

    private static String string(int id, Object... args) {
        // Resolves the resource string with its format arguments, the same way the app formats
        // labels such as the lend price.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private void click(int id) {
        click(host.current().findViewById(id));
    }

    /** Taps the cover of the carousel page with this title. */
    private void clickPage(String title) {
        ((View) view(title).getParent()).findViewById(R.id.image).performClick();
        // The short pause lets the app's reaction to the tap run before the caller goes on.
        host.settle(300);
    }

    private static View clickable(View v) {
        // Climbs the parents until it finds a clickable view, such as a grid item around its
        // title.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The visible TextView showing this text, in the open dialog or on the screen, or null. */
    private View view(String text) {
        // Looking in the dialog first means a text in an open dialog wins over the same text on
        // the screen behind it.
        View found = dialogText(text);
        return found != null ? found : viewWithText(text);
    }

    //endregion
}
