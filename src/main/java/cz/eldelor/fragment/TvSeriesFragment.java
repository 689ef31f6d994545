/*
 * Lists series as covers in a grid whose column count is set once the view's width is known.
 * onResume and a retry restart loader 0; its result replaces the contents of the series list in
 * place, the adapter is refreshed, and the loading view shows loading, empty or normal. A long tap
 * restarts loader 1 with the opposite favourite state, and favoriteCallbacks keep the id and
 * target state from onCreateLoader so that, on success, the matching series are updated and the
 * grid redrawn. Loader results are applied through runIfSafe.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.CoverAdapter;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.adapter.OnItemLongClickListener;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.DELETESeriesFavoriteLoader;
import cz.eldelor.loader.GETSeriesLoader;
import cz.eldelor.loader.POSTSeriesFavoriteLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of series. A tap opens the series (TvSerieFragment); a long tap adds it to or removes it
 * from the favourites. Loader 0 loads the series, loader 1 changes a favourite.
 */
public class TvSeriesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<GETTvSerie[]> {

    RecyclerView recyclerView;
    LoadingView loadingView;

    CoverAdapter adapter;
    /**
     * The adapter is built on this list, which is only cleared and refilled.
     */
    List<GETTvSerie> series = new ArrayList<GETTvSerie>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, the adapter outlives view recreation and keeps referring to the same
        // series list.
        adapter = new CoverAdapter(series);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tv_series, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.series_grid);
        loadingView = (LoadingView) view.findViewById(R.id.series_loading);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Three columns is only a placeholder until the posted runnable below measures the width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        final int spacing = (int) getResources().getDimension(R.dimen.margin_8);
        // As many columns as covers fit, at least one, once the width is known.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int coverWidth = (int) App.getInstance().getResources().getDimension(R.dimen.cover_width);
                // Each column takes a cover and one spacing; adding one spacing to the width
                // covers the missing gap after the last column. With width 1080, cover 300 and
                // spacing 16: 1096 / 316 = 3 columns. A width of 0 gives 0, raised to 1.
                int columns = Math.max(1, (recyclerView.getWidth() + spacing) / (coverWidth + spacing));
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), columns));
            }
        });
        // The same spacing value as in the column count above.
        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, spacing, 0));

        adapter.itemClickListener = new OnItemClickListener<CoverAdapter.Cover>() {
            @Override
            public void onItemClick(CoverAdapter.Cover item) {
                // The adapter's items are the GETTvSerie objects of the series list, so the cast
                // holds.
                GETTvSerie serie = (GETTvSerie) item;
                ((BaseActivity) getActivity()).replaceFragment(TvSerieFragment.newInstance(serie, serie.getAgeRestriction()), true);
            }
        };
        adapter.itemLongClickListener = new OnItemLongClickListener<CoverAdapter.Cover>() {
            @Override
            public boolean onItemLongClick(CoverAdapter.Cover item) {
                GETTvSerie serie = (GETTvSerie) item;
                Bundle args = new Bundle();
                args.putInt("seriesId", serie.getId());
                // The local flag is not changed here; it flips only after the request succeeds.
                args.putBoolean("favorite", !serie.isFavorite());
                // Restarting id 1 starts a fresh request per long tap, replacing any earlier one,
                // so the stored seriesId and favorite always belong to the request that reports
                // back.
                getLoaderManager().restartLoader(1, args, favoriteCallbacks);
                return true;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume refreshes the list, for instance after returning from a series.
        loadData();
    }

    @Override
    protected void onRetryPossible() {
        loadData();
    }

    private void loadData() {
        // The spinner shows only while nothing is listed, so a refresh keeps the grid.
        if (series.isEmpty()) {
            loadingView.setState(LoadingView.State.LOADING);
        }
        // No arguments are needed: onCreateLoader ignores both id and bundle for the series
        // loader.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<GETTvSerie[]> onCreateLoader(int id, Bundle args) {
        return new GETSeriesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(final Loader<GETTvSerie[]> loader, final GETTvSerie[] data) {
        runIfSafe(new Runnable() {
            @Override
            public void run() {
                GETSeriesLoader seriesLoader = (GETSeriesLoader) loader;
                // On error the previous list stays as it was.
                if (seriesLoader.isError()) {
                    ((BaseActivity) getActivity()).handleLoaderError(seriesLoader);
                } else if (data != null) {
                    series.clear();
                    series.addAll(Arrays.asList(data));
                    adapter.notifyDataSetChanged();
                }
                // The state follows the list after this result: an empty list shows EMPTY even
                // after an error, a filled one shows NORMAL.
                loadingView.setState(series.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<GETTvSerie[]> loader) {
    }

    /**
     * Adds (favorite true) or removes a series favourite; on success the cover shows the new state.
     */
    LoaderManager.LoaderCallbacks favoriteCallbacks = new LoaderManager.LoaderCallbacks() {

        // Written in onCreateLoader and read in onLoadFinished; one pair serves whichever request
        // is current.
        private int seriesId;
        private boolean favorite;

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            seriesId = args.getInt("seriesId");
            favorite = args.getBoolean("favorite");
            return favorite ? new POSTSeriesFavoriteLoader(getActivity(), seriesId)
                    : new DELETESeriesFavoriteLoader(getActivity(), seriesId);
        }

        @Override
        public void onLoadFinished(final Loader loader, Object data) {
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    BaseCuckooRestLoader restLoader = (BaseCuckooRestLoader) loader;
                    if (restLoader.isError()) {
                        // When handleLoaderError returns false, the error is shown as a short
                        // unauthorized toast.
                        if (!((BaseActivity) getActivity()).handleLoaderError(restLoader)) {
                            Toast.makeText(getActivity(), getString(R.string.unauthorized), Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }
                    // Every series with that id is updated, so a duplicate entry shows the same
                    // state.
                    for (GETTvSerie serie : series) {
                        if (serie.getId() == seriesId) {
                            serie.setFavorite(favorite);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    };
}
