/*
 * Shows one series as two child fragments: the episode list and the detail of the chosen episode.
 * The arguments bundle holds the shared state: the series, its age restriction, an optional
 * starting episode and "shownEpisodeId", the id of the episode whose detail is on screen.
 * onViewCreated adds the children once, and showEpisode later swaps the detail and, when the
 * choice differs from the series' selected episode, restarts loader 0 to post it; that loader's
 * result is ignored.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.eldelor.R;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.POSTLastSelectedEpisodeLoader;
import cz.eldelor.model.rest.request.POSTLastSelectedEpisode;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.response.GETTvSerie;

/**
 * One series: its episode list (EpisodeListFragment) beside the detail of the chosen episode
 * (EpisodeDetailFragment). The episode chosen last is remembered on the server.
 */
public class TvSerieFragment extends BaseFragment {

    public static TvSerieFragment newInstance(GETTvSerie tvSerie, int ageRestriction) {
        TvSerieFragment fragment = new TvSerieFragment();
        fragment.getArguments().putParcelable("tvSerie", tvSerie);
        fragment.getArguments().putInt("ageRestriction", ageRestriction);
        return fragment;
    }

    /**
     * The episode's detail shows at once, before the list has loaded.
     */
    public static TvSerieFragment newInstanceWithEpisode(GETTvSerie tvSerie, GETEpisode episode, int ageRestriction) {
        TvSerieFragment fragment = newInstance(tvSerie, ageRestriction);
        fragment.getArguments().putParcelable("episode", episode);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_serie, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Children are added only on a first creation; after a restore, or once the list container
        // holds a fragment, the child fragment manager already has them, and adding again would
        // stack duplicates.
        if (savedInstanceState == null && getChildFragmentManager().findFragmentById(R.id.serie_episodes_container) == null) {
            GETTvSerie tvSerie = getArguments().getParcelable("tvSerie");
            int ageRestriction = getArguments().getInt("ageRestriction");
            GETEpisode episode = getArguments().getParcelable("episode");
            if (episode != null) {
                getChildFragmentManager().beginTransaction()
                        .add(R.id.serie_detail_container, EpisodeDetailFragment.newInstance(episode, tvSerie, ageRestriction, true))
                        .commit();
                // Recording the id here makes a later showEpisode call for this same episode, such
                // as one from the list's first result, return early instead of replacing the
                // detail.
                getArguments().putInt("shownEpisodeId", episode.getId());
            }
            getChildFragmentManager().beginTransaction()
                    .add(R.id.serie_episodes_container, EpisodeListFragment.newInstance(tvSerie, ageRestriction))
                    .commit();
        }
    }

    /**
     * Shows the episode's detail, unless it is shown already. Called by EpisodeListFragment, also
     * from its loader result, so the transaction may come after the state was saved.
     */
    public void showEpisode(GETEpisode episode) {
        // The default -1 stands for no detail shown yet, so the first call always goes on.
        if (getArguments().getInt("shownEpisodeId", -1) == episode.getId()) {
            return;
        }
        getArguments().putInt("shownEpisodeId", episode.getId());
        GETTvSerie tvSerie = getArguments().getParcelable("tvSerie");
        getChildFragmentManager().beginTransaction()
                .replace(R.id.serie_detail_container, EpisodeDetailFragment.newInstance(episode, tvSerie, getArguments().getInt("ageRestriction"), true))
                .commitAllowingStateLoss();

        // A newly chosen episode becomes the series' selected one, here and on the server.
        if (tvSerie.getSelected_episode_pk() != episode.getId()) {
            tvSerie.setSelected_episode_pk(episode.getId());
            // The series with its new selected id is put back into the arguments, so later reads
            // of "tvSerie", including the next comparison below, see it.
            getArguments().putParcelable("tvSerie", tvSerie);
            Bundle args = new Bundle();
            args.putInt("episodeId", episode.getId());
            // Each restart begins a new request for this episode id and replaces the loader of any
            // earlier choice.
            getLoaderManager().restartLoader(0, args, lastSelectedCallbacks);
        }
    }

    /**
     * Nothing is retried here.
     */
    @Override
    protected void onRetryPossible() {
    }

    private final LoaderManager.LoaderCallbacks<POSTLastSelectedEpisode> lastSelectedCallbacks = new LoaderManager.LoaderCallbacks<POSTLastSelectedEpisode>() {
        @Override
        public Loader<POSTLastSelectedEpisode> onCreateLoader(int id, Bundle args) {
            // The id is the one put into the bundle by showEpisode.
            return new POSTLastSelectedEpisodeLoader(getActivity(), args.getInt("episodeId"));
        }

        @Override
        public void onLoadFinished(Loader<POSTLastSelectedEpisode> loader, POSTLastSelectedEpisode data) {
            // Nothing to show: the choice is already on screen.
        }

        @Override
        public void onLoaderReset(Loader<POSTLastSelectedEpisode> loader) {
        }
    };
}
