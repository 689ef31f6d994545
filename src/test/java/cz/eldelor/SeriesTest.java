/*
 * Drives the series screens of the TV section through the UI and checks them against the stub
 * server's REST answers. Helpers open the series grid and a series' page, find a title's grid
 * cell, read its favourite mark, and read the server's series and episode lists through api. The
 * tests cover several cases: a long press toggles a favourite, a series page shows the episode
 * detail and its information panel, and playback starts on the device or on a set-top box. They
 * also check that a detail left unloaded while offline loads on retry, that the last chosen
 * episode is preselected on return, and that an episode survives a Parcel round trip.
 */
package cz.eldelor;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import cz.eldelor.activity.EpisodeVideoActivity;
import cz.eldelor.activity.SimpleActivity;
import cz.eldelor.fragment.TvSerieFragment;
import cz.eldelor.fragment.TvSeriesFragment;
import cz.eldelor.loader.GETEpisodesLoader;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.request.POSTRemoteNPVR;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Series: the grid with favourites, one series' episodes and an episode's detail. */
public class SeriesTest extends TvTestBase {

    /**
     * Waits until the grid fragment is current and shows "City Detectives", so the grid's cells
     * exist before callers look them up.
     */
    private void openSeries() {
        openTv();
        click(viewWithText("Series"));
        host.waitFor("the series", () -> fragment() instanceof TvSeriesFragment && viewWithText("City Detectives") != null, 10000);
    }

    /** The grid cell showing this title. */
    private View cover(String title) {
        View view = viewWithText(title);
        // Climbs from the text view to the view whose parent is the RecyclerView, which is the
        // whole cell. The title must therefore be shown inside the grid.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private boolean marked(String title) {
        // Only VISIBLE counts as marked, so INVISIBLE and GONE both read as not a favourite.
        return cover(title).findViewById(R.id.fav).getVisibility() == View.VISIBLE;
    }

    private boolean favouriteOnServer(int id) throws Exception {
        // Scans GET /series for the entry with this id and returns its "favorite" flag.
        for (JsonElement s : api("GET", "/series", null).getAsJsonArray()) {
            if (s.getAsJsonObject().get("id").getAsInt() == id) {
                return s.getAsJsonObject().get("favorite").getAsBoolean();
            }
        }
        // An id absent from the list fails the test here instead of reading as not a favourite.
        throw new AssertionError("no series " + id);
    }

    private void openSerie(String title) {
        tap(viewWithText(title));
        // Requiring "Information" as well as the fragment type means the page's content has been
        // drawn, not just its fragment attached.
        host.waitFor("the series' page", () -> fragment() instanceof TvSerieFragment && viewWithText("Information") != null, 10000);
    }

    /** The series' episodes from the server, as the list shows them. */
    private static JsonObject[] episodes(int serie) throws Exception {
        JsonArray list = api("GET", "/series/" + serie + "/episodes", null).getAsJsonArray();
        // The array keeps the server's order, so index 0 is the list's first episode and index 1
        // its second. An empty list gives an empty array.
        JsonObject[] out = new JsonObject[list.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = list.get(i).getAsJsonObject();
        }
        return out;
    }

    private static boolean requestedSince(int before, String regex) {
        List<String> requests = StubServer.requests();
        // Only requests logged from index before onward are checked, so callers take
        // StubServer.requests().size() first. Each logged line must match the whole regex because
        // String.matches is used.
        return requests.subList(before, requests.size()).stream().anyMatch(r -> r.matches(regex));
    }

    /** The title the episode detail shows, or null. */
    private String detailTitle() {
        // The detail is a child fragment of the series page in serie_detail_container. On any
        // other fragment, or before the detail has a view, the result is null, so waits can poll
        // this without throwing.
        Fragment detail = fragment() instanceof TvSerieFragment
                ? fragment().getChildFragmentManager().findFragmentById(R.id.serie_detail_container) : null;
        return detail == null || detail.getView() == null ? null
                : ((TextView) detail.getView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void seriesGridWithFavourites() throws Exception {
        openSeries();
        // Tom's Garden starts as a favourite and City Detectives does not.
        host.waitFor("Tom's Garden marked", () -> marked("Tom's Garden"), 10000);
        assertTrue(!marked("City Detectives"));
        cover("City Detectives").performLongClick();
        host.waitFor("City Detectives marked", () -> marked("City Detectives"), 10000);
        // The long press must reach the server as well as the cell: id 2 is the series this test
        // checks after marking City Detectives.
        assertTrue(favouriteOnServer(2));
    }

    @Test
    public void longPressOnAFavouriteRemovesIt() throws Exception {
        openSeries();
        host.waitFor("Tom's Garden marked", () -> marked("Tom's Garden"), 10000);
        cover("Tom's Garden").performLongClick();
        host.waitFor("the mark gone", () -> !marked("Tom's Garden"), 10000);
        assertTrue(!favouriteOnServer(1));
        // Leaving the grid and opening it again checks that the removal also holds after a reload.
        host.pressBack();
        click(viewWithText("Series"));
        host.waitFor("the series again", () -> fragment() instanceof TvSeriesFragment && viewWithText("Tom's Garden") != null, 10000);
        // A wait for the mark's absence would pass at once, before the reloaded grid draws its
        // marks, so a fixed settle comes first.
        host.settle(1000);
        assertTrue(!marked("Tom's Garden"));
    }

    @Test
    public void seriePageShowsEpisodesAndPlaysOne() throws Exception {
        openSeries();
        JsonObject[] episodes = episodes(1);
        JsonObject chosen = null;
        for (JsonObject e : episodes) {
            // Keeps the last playable episode. If none is playable, chosen stays null and the next
            // line throws.
            chosen = e.get("playable").getAsBoolean() ? e : chosen;
        }
        long start = chosen.getAsJsonObject("epg_entity").get("start").getAsLong();
        // A position of 600000 is 600 seconds, which the page shows as "Play from 10:00". The
        // position is posted before the page opens, so the page loads it.
        api("POST", "/watching", "playing=episode&id=" + chosen.get("id").getAsInt() + "&position=600000");
        openSerie("Tom's Garden");
        // none chosen before: the first episode shows, with its programme's description
        String first = episodes[0].get("title").getAsString();
        // No episode was chosen before, so the first episode shows.
        host.waitFor("the first episode", () -> first.equals(detailTitle())
                && viewWithText(episodes[0].getAsJsonObject("epg_entity").get("short_desc").getAsString()) != null, 10000);
        String title = chosen.get("title").getAsString();
        tap(viewWithText(title));
        // The resume label appears only for the chosen episode, since the watching position was
        // posted for its id.
        host.waitFor("the chosen episode's detail", () -> title.equals(detailTitle()) && viewWithText("Play from 10:00") != null, 10000);
        click(viewWithText("Information"));
        host.waitFor("the series' description and a way back", () -> viewWithText("A boy, a shovel and a garden full of surprises.") != null
                && viewWithText("Back") != null, 10000);
        click(viewWithText("Back"));
        host.waitFor("the episode again", () -> title.equals(detailTitle()) && viewWithText("Information") != null, 10000);

        // The count of started intents is taken before the click, so waitForStart can tell this
        // start from earlier ones.
        int before = host.startedIntents.size();
        click(viewWithText("Play from 10:00"));
        tapInDialog("This device");
        Intent play = waitForStart(EpisodeVideoActivity.class, before);
        assertEquals(chosen.get("id").getAsInt(), play.getIntExtra("episodeId", -1));
        // The shifted time is the programme's start plus the 600 watched seconds, in milliseconds.
        // For example, a start of 1000 gives (1000 + 600) * 1000 = 1600000.
        assertEquals((start + 600) * 1000, play.getLongExtra("mShiftedTime", -1));
        // back from the player, the page lists its episodes again
        host.waitFor("the player closed", () -> !(host.current() instanceof EpisodeVideoActivity), 20000);
        host.waitFor("the episodes listed", () -> fragment() instanceof TvSerieFragment
                && host.current().findViewById(android.R.id.list).isShown(), 10000);
    }

    @Test
    public void episodeChosenWithoutNetworkShowsTheErrorAndRetryLoadsIt() throws Exception {
        openSeries();
        JsonObject second = episodes(1)[1];
        String title = second.get("title").getAsString();
        openSerie("Tom's Garden");
        host.waitFor("the episodes", () -> viewWithText(title) != null, 10000);
        // The tap on the second episode runs inside openOfflineThenRetry, and the detail must
        // still end up showing the second episode's own description.
        openOfflineThenRetry(() -> tap(viewWithText(title)));
        host.waitFor("the episode's detail", () -> title.equals(detailTitle())
                && viewWithText(second.getAsJsonObject("epg_entity").get("short_desc").getAsString()) != null, 10000);
    }

    @Test
    public void chosenEpisodeIsPreselectedNextTime() throws Exception {
        openSeries();
        JsonObject second = episodes(1)[1];
        String title = second.get("title").getAsString();
        openSerie("Tom's Garden");
        host.waitFor("the episodes", () -> viewWithText(title) != null, 10000);
        tap(viewWithText(title));
        // The regex expects the POST line with the JSON body {"series_pk":<id>}, where \S+ matches
        // the server's base URL.
        host.waitFor("the choice sent", () -> requestedSince(0, "POST \\S+/series/last-selected-episode \\{\"series_pk\":"
                + second.get("id").getAsInt() + "}"), 10000);
        // Taken before Back, so only a GET /series made after leaving the page counts as the
        // grid's reload.
        int before = StubServer.requests().size();
        host.pressBack();
        host.waitFor("the series reloaded", () -> fragment() instanceof TvSeriesFragment && requestedSince(before, "GET \\S+/series\\s*"), 10000);
        // Lets the reloaded grid finish before the series is opened again.
        host.settle(300);
        openSerie("Tom's Garden");
        host.waitFor("the episode chosen before", () -> title.equals(detailTitle()), 10000);
    }

    @Test
    public void episodeResumeOnTheBoxAddsTheWatchedSecondsToTheStart() throws Exception {
        openSeries();
        JsonObject first = episodes(1)[0]; // episodes keep the watched seconds from their start
        api("POST", "/watching", "playing=episode&id=" + first.get("id").getAsInt() + "&position=600000");
        openSerie("Tom's Garden");
        host.waitFor("the resume button", () -> viewWithText("Play from 10:00") != null, 10000);
        int before = host.startedIntents.size();
        click(viewWithText("Play from 10:00"));
        tapInDialog("Set-top box: Living room box");
        // On the set-top box path, the play request travels as a POSTRemoteNPVR under
        // KEY_PLAY_BODY in the "args" bundle of the SimpleActivity that starts.
        POSTRemoteNPVR body = waitForStart(SimpleActivity.class, before).getBundleExtra("args").getParcelable("KEY_PLAY_BODY");
        // Same rule as on the device: (start + 600) * 1000, in milliseconds.
        assertEquals((first.getAsJsonObject("epg_entity").get("start").getAsLong() + 600) * 1000, body.position);
    }

    @Test
    public void anEpisodePassedToAnotherScreenKeepsItsSeriesAndCover() {
        loginAsNewUser();
        // as the home's watching row hands an episode to the series page, in a parcel
        GETEpisode episode = new GETEpisodesLoader(App.getInstance(), 1).loadInForeground().get(0);
        Parcel parcel = Parcel.obtain();
        episode.writeToParcel(parcel, 0);
        // Rewinds the parcel before reading, since writing leaves the position at its end.
        parcel.setDataPosition(0);
        GETEpisode passed = GETEpisode.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Both the series id and the cover URL must survive the write and read.
        assertEquals(1, passed.getSeries_pk());
        assertEquals("http://media.provider.example//imagefactory/series_cover/list/series-toms-garden.jpg", passed.getCoverUrl());
    }
}
