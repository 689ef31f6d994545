/*
 * Shows one episode of a serie: its title, air time and length, short and long descriptions, and
 * play buttons whose visibility depends on the arguments, the episode and the current time.
 * onCreate sets up a device-choosing handler with this fragment as its callback. It also starts
 * two loaders: one fetches the episode's EPG detail for the short description, the other the serie
 * for the long one. Through the handler's callbacks, onNoDevices opens the video activity after a
 * mobile-data confirmation, and getRemoteRequest builds a remote play request. playFromStart,
 * raised by the play-from button, is shared by these two callbacks, and each of them clears it
 * when it uses it.
 */
package cz.eldelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.ChooseDeviceDialogHandler;
import cz.eldelor.R;
import cz.eldelor.activity.EpisodeVideoActivity;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETEpgDetailLoader;
import cz.eldelor.loader.GETSerieLoader;
import cz.eldelor.model.rest.request.POSTRemote;
import cz.eldelor.model.rest.request.POSTRemoteNPVR;
import cz.eldelor.model.rest.response.GETEpg;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

public class EpisodeDetailFragment extends BaseFragment implements ChooseDeviceDialogHandler.ChooseDeviceDialogHandlerCallback {

    TextView titleText;
    TextView shortDescText;
    LoadingView shortDescLoading;
    TextView longDescText;
    LoadingView longDescLoading;
    LoadingView mainLoading;
    TextView timeText;
    ImageView timeIcon;
    TextView playButton;
    TextView infoButton;
    TextView playFromButton;

    /**
     * Starts true; the info button listener reads it to pick which description to reveal, and
     * flips it after each press.
     */
    boolean showingDescription = true;

    /**
     * Everything the fragment needs comes through the arguments; loadData and onViewCreated read
     * the parcels back from there.
     */
    public static EpisodeDetailFragment newInstance(GETEpisode episode, GETTvSerie tvSerie, int ageRestriction, boolean playAllowed) {
        final EpisodeDetailFragment fragment = new EpisodeDetailFragment();

        fragment.getArguments().putParcelable("episode", episode);
        fragment.getArguments().putParcelable("tvSerie", tvSerie);
        fragment.getArguments().putInt("ageRestriction", ageRestriction);
        fragment.getArguments().putBoolean("playAllowed", playAllowed);

        return fragment;
    }

    @Override public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Reuses the handler saved by onSaveInstanceState instead of creating a fresh one.
            this.deviceHandler = savedInstanceState.getParcelable("KEY_DEVICE_CHOOSING_HANDLER");
        } else {
            this.deviceHandler = new ChooseDeviceDialogHandler();
        }
        // Set on both paths, so that a restored handler also points at this fragment instance and
        // its activity.
        this.deviceHandler.callback = this;
        this.deviceHandler.attach(this.getActivity(), this);

        // Runs before onViewCreated, so episode and tvSerie are already set when the views are
        // filled.
        loadData();
    }

    private void loadData() {
        tvSerie = getArguments().getParcelable("tvSerie");
        episode = getArguments().getParcelable("episode");

        if (episode != null) {
            // Loader 0 runs only when there is an episode, keyed by its EPG entity id;
            // restartLoader drops any earlier result, so each call fetches the data again.
            getLoaderManager().restartLoader(0, null, new LoaderManager.LoaderCallbacks<GETEpg>() {
                @Override public Loader<GETEpg> onCreateLoader(final int id, final Bundle args) {
                    return new GETEpgDetailLoader(getActivity(), episode.getEpg_entity().id);
                }

                @Override public void onLoadFinished(final Loader<GETEpg> loader, final GETEpg data) {
                    // Leaves the loading state even when data is null, in which case the text
                    // stays unchanged.
                    shortDescLoading.setState(LoadingView.State.NORMAL);
                    if (data != null) shortDescText.setText(data.short_desc);
                }

                @Override public void onLoaderReset(final Loader<GETEpg> loader) {

                }
            });
        }

        getLoaderManager().restartLoader(1, null, new LoaderManager.LoaderCallbacks<GETTvSerie>() {
            @Override public final Loader<GETTvSerie> onCreateLoader(final int id, final Bundle args) {
                // Needs tvSerie from the arguments; without it this call fails.
                return new GETSerieLoader(getActivity(), tvSerie.getId());
            }

            @Override public void onLoadFinished(final Loader<GETTvSerie> loader, final GETTvSerie data) {
                final GETSerieLoader serieLoader = (GETSerieLoader) loader;
                // On error the activity handles it; in that case, and on null data, the long
                // description stays in its loading state.
                if (serieLoader.isError()) {
                    ((BaseActivity) EpisodeDetailFragment.this.getActivity()).handleLoaderError(serieLoader);
                } else if (data != null) {
                    longDescLoading.setState(LoadingView.State.NORMAL);
                    longDescText.setText(data.getDesc());
                }
            }

            @Override public final void onLoaderReset(final Loader<GETTvSerie> loader) {

            }
        });
    }

    @Override protected final void onRetryPossible() {
        // Going through loadData re-reads tvSerie and episode from the arguments before both loaders are set
        // up again.
        loadData();
    }

    @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episode_detail, container, false);
    }

    @Override public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate() reads back on recreation.
        outState.putParcelable("KEY_DEVICE_CHOOSING_HANDLER", deviceHandler);
    }

    @Override public final void onDestroy() {
        super.onDestroy();

        // Pairs with attach in onCreate().
        deviceHandler.detach();
    }

    ChooseDeviceDialogHandler deviceHandler;
    GETEpisode episode;
    GETTvSerie tvSerie;

    @Override public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.inject(this, view);

        // All three loading views start in LOADING; the description views leave it when their
        // loaders deliver, and the main one leaves it just below when there is an episode.
        mainLoading.prepare();
        mainLoading.setState(LoadingView.State.LOADING);
        shortDescLoading.prepare();
        shortDescLoading.setState(LoadingView.State.LOADING);
        longDescLoading.prepare();
        longDescLoading.setState(LoadingView.State.LOADING);

        tvSerie = getArguments().getParcelable("tvSerie");
        // episode was set by loadData in onCreate(), which runs before this method.
        if (episode != null) {

            titleText.setText(episode.getEpisodeTitle());

            mainLoading.setState(LoadingView.State.NORMAL);

            // Start is scaled from seconds to ms for formatting, and the length is shown in whole
            // minutes, e.g. 3599 s gives 59 min by integer division.
            timeText.setText(Utils.formatDateTime(episode.getEpg_entity().start * 1000L) + " / " + episode.getEpg_entity().getLength() / 60L + " min");

            // playAllowed defaults to true when absent; both buttons stay hidden unless play is
            // allowed and the episode is playable.
            if (getArguments().getBoolean("playAllowed", true) && episode.isPlayable()) {
                // Play-from appears only when there is watched time, and its label shows that
                // time, e.g. 90 s passed as 90000 ms.
                if (episode.getWatched_secs() > 0L) {
                    playFromButton.setVisibility(View.VISIBLE);
                    playFromButton.setText(getString(R.string.play_from, Utils.formatMinutesSeconds(episode.getWatched_secs() * 1000L)));
                } else {
                    playFromButton.setVisibility(View.GONE);
                }
                // Compares in seconds, so plain play is hidden while the programme's start still
                // lies in the future.
                if (episode.getEpg_entity().start > System.currentTimeMillis() / 1000L) {
                    playButton.setVisibility(View.GONE);
                } else {
                    playButton.setVisibility(View.VISIBLE);
                }
            } else {
                playFromButton.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
            }
        } else {
            playFromButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        }
    }

    @Override public final void onDevicesLoaded() {

    }

    @Override public final void onNoDevices() {
        final Intent intent;
        // Consumes the flag so the next play is plain; the third argument to episodeIntent is
        // false after play-from and true otherwise.
        if (playFromStart) {
            playFromStart = false;
            intent = EpisodeVideoActivity.episodeIntent(this.getActivity(), episode, false);
        } else {
            intent = EpisodeVideoActivity.episodeIntent(this.getActivity(), episode, true);
        }

        // The activity starts only once the mobile-data check calls onConfirmed.
        Utils.confirmMobileData(this.getActivity(), new Utils.DataWatcherCallback() {
            @Override public void onConfirmed() {
                startActivity(intent);
            }
        });
    }

    /**
     * Raised only by the play-from listener, and cleared by whichever of onNoDevices and
     * getRemoteRequest runs first afterwards.
     */
    boolean playFromStart;

    @Override public final POSTRemote getRemoteRequest() {
        final POSTRemoteNPVR postRemoteNPVR = new POSTRemoteNPVR();
        postRemoteNPVR.action = "playNPVR";
        postRemoteNPVR.epg_entity_id = episode.getEpg_entity().id;
        if (playFromStart) {
            playFromStart = false;
            // Position in ms: the programme start plus the watched seconds, e.g. a start of 1000 s
            // with 120 s watched gives 1120000.
            postRemoteNPVR.position = (episode.getEpg_entity().getStart() + episode.getWatched_secs()) * 1000L;
        } else {
            // Without play-from, the position is the programme start itself.
            postRemoteNPVR.position = episode.getEpg_entity().getStart() * 1000L;
        }
        return postRemoteNPVR;
    }

    @Override public final void onDeviceSelected() {
        // Posting defers leaving the screen until the current callback has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                EpisodeDetailFragment.this.getActivity().onBackPressed();
            }
        });
    }
}
