/*
 * The adapter is created once per fragment instance around the recordings list. That list is only
 * changed in place and followed by notifyDataSetChanged. loadData restarts two loaders, id 0 for
 * the recordings and id 1 for the capacity stats, each with its own callbacks whose results are
 * applied through runIfSafe. Tapping a cover opens TvDetailFragment for that recording.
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
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.CoverAdapter;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETRecordingsLoader;
import cz.eldelor.loader.GETRecordingStatsLoader;
import cz.eldelor.model.rest.response.GETRecording;
import cz.eldelor.model.rest.response.GETRecordingStats;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.ui.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Grid of recordings with the remaining recording capacity. It reloads from onResume(), on retry, and on
 * broadcast extras 1 and 2.
 */
public class TvRecordingsFragment extends BaseFragment {
    RecyclerView mRecyclerView;
    LoadingView mLoadingView;
    TextView availableCapacity;
    TextView emptyText;

    CoverAdapter adapter;
    /**
     * Handed to the adapter in onCreate and updated only in place with clear and addAll, never
     * reassigned.
     */
    List<GETRecording> recordings = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate rather than with the view, so a recreated view reuses the same
        // adapter and data.
        adapter = new CoverAdapter(recordings);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recordings, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        // Three columns is only the first layout; the posted runnable replaces it once the width
        // is known.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);

        mRecyclerView.setLayoutManager(manager);

        int spacing = (int) getResources().getDimension(R.dimen.margin_8);

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                int coverWidth = (int) App.getInstance().getResources().getDimension(R.dimen.cover_width);
                int margin = (int) App.getInstance().getResources().getDimension(R.dimen.margin_8);
                // Each column takes a cover plus one margin, and one extra margin is added to the
                // width for the last column. Width 1000, cover 300 and margin 8 give 1008 / 308 =
                // 3. A width of 200 gives 0, which max raises to 1.
                int calculatedSpanCount = Math.max(1, (mRecyclerView.getWidth() + margin) / (coverWidth + margin));

                mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), calculatedSpanCount));
            }
        });

        // Adds the margin_8 spacing in the third argument of SpacingItemDecoration; the other
        // three are zero.
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, spacing, 0));

        adapter.itemClickListener = new OnItemClickListener() {
            @Override
            public final void onItemClick(Object item) {
                CoverAdapter.Cover cover = (CoverAdapter.Cover) item;
                BaseActivity activity = ((BaseActivity) getActivity());
                // Assumes every adapter item is a GETRecording.
                activity.replaceFragment(TvDetailFragment.newInstance(((GETRecording) cover)), true);
            }
        };
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Reloads on every resume, including when returning from the detail screen.
        loadData();
    }

    @Override
    protected final void onRetryPossible() {
        loadData();
    }

    @Override
    protected final void onExtraReceived(int extra) {
        switch (extra) {
            case 1:
            case 2:
                loadData();
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // The loading state is shown only when nothing is listed yet, so a refresh keeps the
        // current grid visible.
        if (recordings.isEmpty()) {
            mLoadingView.setState(LoadingView.State.LOADING);
        }
        // restartLoader rather than initLoader makes each call fetch again instead of returning a
        // cached result.
        getLoaderManager().restartLoader(0, null, recordingsCallbacks);
        getLoaderManager().restartLoader(1, null, statsCallbacks);
    }

    LoaderManager.LoaderCallbacks<GETRecording[]> recordingsCallbacks = new LoaderManager.LoaderCallbacks<GETRecording[]>() {

        @Override
        public final Loader<GETRecording[]> onCreateLoader(int id, Bundle args) {
            return new GETRecordingsLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(final Loader<GETRecording[]> loader, final GETRecording[] data) {
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    GETRecordingsLoader recordingsLoader = (GETRecordingsLoader) loader;
                    // On error the activity handles it and the list keeps its previous contents;
                    // null data likewise leaves the list unchanged.
                    if (recordingsLoader.isError()) {
                        ((BaseActivity) getActivity()).handleLoaderError(recordingsLoader);
                    } else if (data != null) {
                        recordings.clear();
                        recordings.addAll(Arrays.asList(data));
                        adapter.notifyDataSetChanged();
                    }

                    // Loading is cleared in every case. The empty text shows whenever the list is
                    // empty, including after an error with no earlier data.
                    mLoadingView.setState(LoadingView.State.NORMAL);
                    emptyText.setVisibility(recordings.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }

        @Override
        public final void onLoaderReset(Loader<GETRecording[]> loader) {

        }
    };

    LoaderManager.LoaderCallbacks<GETRecordingStats> statsCallbacks = new LoaderManager.LoaderCallbacks<GETRecordingStats>() {

        @Override
        public final Loader<GETRecordingStats> onCreateLoader(int id, Bundle args) {
            return new GETRecordingStatsLoader(getActivity());
        }

        @Override
        public final void onLoadFinished(Loader<GETRecordingStats> loader, final GETRecordingStats data) {
            runIfSafe(new Runnable() {
                @Override
                public void run() {
                    // A failed load (null data) leaves the capacity text as it was.
                    if (data == null) return;
                    // Remaining minutes are split into hours and minutes: total 600 and used 135
                    // leave 465, shown as 7 h 45 min.
                    int min = data.getTotalMins() - data.getUsedMins();
                    availableCapacity.setText(getResources().getString(R.string.available_capacity, min / 60, min % 60));
                }
            });

        }

        @Override
        public final void onLoaderReset(Loader<GETRecordingStats> loader) {

        }
    };
}
