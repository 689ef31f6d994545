/*
 * Lists the episodes of the serie passed in the arguments and picks one to show: the serie's
 * selected episode when it has one, otherwise the first. The list reloads on every onResume
 * through a loader keyed by the serie id, which onViewCreated reads into tvSerie. A pick, whether
 * made after a load or by a click, goes to the parent's showEpisode, and the episode's channel
 * logo is fetched with Picasso.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.adapter.EpisodeListAdapter;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETEpisodesLoader;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.ui.LoadingView;

import java.util.List;

/**
 * Lists a serie's episodes. Choosing one hands it to the parent, a TvSerieFragment, and loads its
 * channel logo.
 */
public class EpisodeListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<GETEpisode>>, AdapterView.OnItemClickListener {

    ListView listView;
    LoadingView loadingView;
    ImageView channelLogo;
    TextView titleText;

    private EpisodeListAdapter adapter;
    /**
     * Set in onViewCreated, which runs before onResume starts the loader that reads its id.
     */
    private GETTvSerie tvSerie;

    public static EpisodeListFragment newInstance(GETTvSerie tvSerie, int ageRestriction) {
        final EpisodeListFragment fragment = new EpisodeListFragment();

        fragment.getArguments().putParcelable("tvSerie", tvSerie);
        fragment.getArguments().putInt("ageRestriction", ageRestriction);

        return fragment;
    }

    @Override public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new EpisodeListAdapter(this.getActivity());
    }

    @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_episode_list, container, false);
    }

    @Override public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.tvSerie = this.getArguments().getParcelable("tvSerie");

        ButterKnife.inject(this, view);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        titleText.setText(tvSerie.getTitle());
    }

    @Override public final void onResume() {
        super.onResume();

        // restartLoader, unlike initLoader, discards any earlier result, so the episodes are
        // fetched again on each resume.
        getLoaderManager().restartLoader(0, null, this);
        loadingView.setState(LoadingView.State.LOADING);
    }

    @Override protected final void onRetryPossible() {

    }

    @Override
    public final Loader<List<GETEpisode>> onCreateLoader(final int id, final Bundle args) {
        return new GETEpisodesLoader(getActivity(), this.tvSerie.getId());
    }

    @Override
    public final void onLoadFinished(final Loader<List<GETEpisode>> loader, final List<GETEpisode> data) {
        // Null data shows NORMAL, not EMPTY; only an empty list shows the empty state.
        loadingView.setState(data != null && data.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);

        adapter.episodes = data;
        adapter.tvSerie = this.tvSerie;
        adapter.notifyDataSetChanged();

        // nothing to select without episodes
        if (data == null || data.isEmpty()) {
            return;
        }

        // Zero means no selected episode; a non-zero id that matches nothing in the list leaves
        // nothing shown and nothing selected.
        if (tvSerie.getSelected_episode_pk() != 0L) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getId() == tvSerie.getSelected_episode_pk()) {
                    ((TvSerieFragment) getParentFragment()).showEpisode(data.get(i));
                    loadChannelLogo(data.get(i).getChannel().epg_logo);
                    // Scrolls the chosen episode into view and records it as the adapter's
                    // selected episode.
                    listView.setSelection(i);
                    adapter.selectedEpisodeId = data.get(i).getId();
                    break;
                }
            }
        } else {
            ((TvSerieFragment) getParentFragment()).showEpisode(data.get(0));
            // Without a selected id the first episode is shown, but adapter.selectedEpisodeId
            // keeps its previous value.
            loadChannelLogo(data.get(0).getChannel().epg_logo);
        }
    }

    @Override public final void onLoaderReset(final Loader<List<GETEpisode>> loader) {
        loadingView.setState(LoadingView.State.LOADING);
    }

    /**
     * Appends the logo name to the fixed image path; Picasso scales the image to fit inside
     * channelLogo.
     */
    private void loadChannelLogo(final String logoName) {
        final RequestCreator creator = Picasso.with(App.getInstance())
                .load(String.format("http://media.tvapp.example//imagefactory/channel_logo/epg/%s", logoName));
        creator.fit();
        creator.centerInside()
                .into(channelLogo, null);
    }

    /**
     * Clicks are ignored without a parent fragment.
     */
    @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (getParentFragment() != null) {
            // The position indexes the adapter's episodes; the chosen episode also becomes the
            // adapter's selected id.
            final GETEpisode episode = adapter.getEpisode(position);

            ((TvSerieFragment) getParentFragment()).showEpisode(episode);
            adapter.selectedEpisodeId = episode.getId();
            adapter.notifyDataSetChanged();
            loadChannelLogo(episode.getChannel().epg_logo);
        }
    }

}
