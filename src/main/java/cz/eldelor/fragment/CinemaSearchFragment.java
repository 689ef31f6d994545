/*
 * Shows a searchable, genre-filterable grid of video-on-demand covers and opens a detail screen
 * when one is tapped. The arguments bundle holds the current "filter" genre and "query" text; it
 * is the state shared by the loader factory, the spinner listener and the text watcher. Typing or
 * picking a genre clears the grid and posts reloadTask through handler, 500 ms later for text and
 * at once for a genre, and that task restarts loader 0, whose result replaces vods. Genres are
 * fetched through loader 1 while only the placeholder entry exists, and the spinner selection is
 * then restored from the arguments before its listener is attached.
 */
package cz.eldelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.CoverAdapter;
import cz.eldelor.adapter.OnItemClickListener;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.GETGenresLoader;
import cz.eldelor.loader.GETVodLoader;
import cz.eldelor.loader.base.BaseCuckooRestLoader;
import cz.eldelor.model.rest.response.GETGenres;
import cz.eldelor.model.rest.response.GETVod;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.ui.SpacingItemDecoration;
import cz.mibebex.ui.UiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CinemaSearchFragment
        extends BaseFragment
        implements LoaderManager.LoaderCallbacks<List<GETVod>>, TextWatcher, AdapterView.OnItemSelectedListener {

    RecyclerView recyclerView;

    LoadingView loadingView;

    EditText searchField;

    Spinner filterSpinner;

    /**
     * Backs genreAdapter; until loader 1 finishes it holds a single entry, which onResume reads as
     * "genres not loaded yet".
     */
    List<GETGenres> genres = new ArrayList<>();

    ArrayAdapter<GETGenres> genreAdapter;

    /**
     * Shared by reference with coverAdapter, so it is cleared and refilled in place and never
     * replaced.
     */
    List<GETVod> vods = new ArrayList<>();

    CoverAdapter coverAdapter;

    /**
     * Created in onCreate and used only to delay and cancel reloadTask.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setRetainInstance is not allowed on nested fragments, so this fails early; retention
        // keeps the lists, adapters and handler across configuration changes.
        if (getParentFragment() != null) {
            throw new IllegalStateException("Can't retain fragements that are nested in other fragments");
        }
        setRetainInstance(true);
        // Arguments must be set when the fragment is created, or this call throws
        // NullPointerException.
        GETGenres filter = getArguments().getParcelable("filter");
        if (filter == null) {
            filter = GETGenres.getEmpty();
        }
        genres.add(filter); // At least all
        genreAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                genres);
        genreAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        handler = new Handler();

        coverAdapter = new CoverAdapter(vods);
        coverAdapter.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(Object item) {
                UiUtil.hideKeyboard(getActivity(), searchField); // Hide keyboard
                ((BaseActivity) getActivity()).replaceFragment(
                        CinemaDetailFragment.newInstance((GETVod) item), true);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cinema_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        filterSpinner.setAdapter(genreAdapter);
        if (genres.size() > 1) { // Guess that loaded genres are applied
            applyFilterSelection();
        }
        int horizontalSpacing = (int) getResources().getDimension(R.dimen.horizontal_spacing);

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(coverAdapter);
        // Three columns are only a placeholder; the posted runnable runs after layout and replaces
        // them using the measured width.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int width = (int) App.getInstance().getResources().getDimension(R.dimen.cover_width);
                int spacing = (int) App.getInstance().getResources().getDimension(R.dimen.horizontal_spacing);
                // n covers need n-1 gaps, hence the extra spacing: a 1080 px view with 300 px
                // covers and 30 px spacing gives (1080+30)/(330) = 3 columns. max keeps one column
                // when the view is narrower than a cover.
                int spanCount = Math.max(1, (recyclerView.getWidth() + spacing) / (width + spacing));
                recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
            }
        });

        recyclerView.addItemDecoration(new SpacingItemDecoration(0, 0, horizontalSpacing, 0));

        searchField.addTextChangedListener(this);

        // The loading view's message text is reused as the "not found" text with a top margin; the
        // cast assumes its parent is a LinearLayout.
        loadingView.setState(LoadingView.State.NORMAL);
        TextView errorView = ButterKnife.findById(loadingView, R.id.loading_message);
        errorView.setText(R.string.search_not_found);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.default_vertical_margin);
        LinearLayout.LayoutParams errorParams = (LinearLayout.LayoutParams) errorView.getLayoutParams();
        errorParams.setMargins(0, topMargin, 0, 0);
        errorView.setLayoutParams(errorParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers reload on every resume, but genres are requested only while just the placeholder
        // is present, so a retained instance that already has them skips loader 1.
        loadVods();
        if (genres.size() == 1) {
            getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<GETGenres[]>() {
                @Override
                public Loader<GETGenres[]> onCreateLoader(int id, Bundle args) {
                    return new GETGenresLoader(getActivity());
                }

                @Override
                public void onLoadFinished(final Loader<GETGenres[]> loader, final GETGenres[] data) {
                    runIfSafe(new Runnable() {

                        @Override
                        public void run() {
                            if (((GETGenresLoader) loader).isError()) {
                                ((BaseActivity) getActivity()).handleLoaderError((BaseCuckooRestLoader) loader);
                            } else if (data != null) {
                                // The list is rebuilt with the empty genre first, so position 0
                                // stays the "no genre" choice after loading.
                                genres.clear();
                                genres.add(GETGenres.getEmpty());
                                genres.addAll(Arrays.asList(data));
                                genreAdapter.notifyDataSetChanged();
                                // Runs after notifyDataSetChanged so indexOf and setSelection see
                                // the loaded genres; the match relies on GETGenres equality.
                                applyFilterSelection();
                            }
                        }
                    });
                }

                @Override
                public void onLoaderReset(Loader<GETGenres[]> loader) {}
            }).forceLoad();
        }
    }

    @Override
    protected void onRetryPossible() {
        loadVods();
    }

    @Override
    protected void onExtraReceived(int code) {
        // Only code 1 triggers a reload; any other code is ignored.
        switch (code) {
            case 1:
                loadVods();
                break;
        }
    }

    /**
     * Selects the argument's genre if it is in genres; otherwise the "filter" argument is removed,
     * so the next load has no genre. The listener is attached last because onItemSelected compares
     * the spinner position with the argument: reporting position 0 before the selection is
     * restored would overwrite a stored genre with the empty one and reload.
     */
    final void applyFilterSelection() {
        GETGenres filter = getArguments().getParcelable("filter");
        if (filter != null) { // Set initial selection
            int initialSelection = genres.indexOf(filter);
            if (initialSelection != -1) {
                filterSpinner.setSelection(initialSelection);
            } else {
                getArguments().remove("filter");
            }
        } else {
            getArguments().remove("filter");
        }

        filterSpinner.setOnItemSelectedListener(this); // Now we can listen to onItemSelected events
    }

    private void loadVods() {
        // LOADING is shown only when no covers are displayed, so a refresh keeps the current grid
        // visible.
        if (vods.isEmpty()) {
            loadingView.setState(LoadingView.State.LOADING); // Visual feedback
        }
        // A pending delayed reload is cancelled because this load supersedes it; restartLoader
        // drops the old loader, so onCreateLoader reads the current arguments.
        handler.removeCallbacks(reloadTask);
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<List<GETVod>> onCreateLoader(int id, Bundle args) {
        GETGenres filter = getArguments().getParcelable("filter");
        // With no "filter" argument the genre passed is null; the query is null until text has
        // been stored.
        String genre = filter != null ? filter.getSysname() : null;
        return new GETVodLoader(getActivity(), genre, getArguments().getString("query"));
    }

    @Override
    public final void onLoadFinished(final Loader<List<GETVod>> loader, final List<GETVod> data) {
        runIfSafe(new Runnable() {
            @Override
            public void run() {
                // On error vods keeps its earlier contents, and the state below is still chosen
                // from them.
                if (((GETVodLoader) loader).isError()) {
                    ((BaseActivity) getActivity()).handleLoaderError((BaseCuckooRestLoader) loader);
                } else if (data != null) {
                    vods.clear();
                    vods.addAll(data);
                    coverAdapter.notifyDataSetChanged();
                }
                // Chosen after the update, so an empty result gives EMPTY and an error with
                // earlier covers still gives NORMAL.
                loadingView.setState(vods.isEmpty() ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);
            }
        });
    }

    @Override
    public final void onLoaderReset(Loader<List<GETVod>> loader) {
        // NOP
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // NOP
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // NOP
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Comparing with the stored query (default "") means re-setting identical text does not
        // reload. Typing "a" then "ab" quickly stores each value and reposts reloadTask, so one
        // load runs 500 ms after the last keystroke.
        if (!s.toString().equals(getArguments().getString("query", ""))) {
            getArguments().putString("query", s.toString());
            scheduleReload(500);
        }
    }

    private void scheduleReload(long delay) {
        // Clearing at once keeps results for the old query or genre off screen during the delay.
        vods.clear();
        coverAdapter.notifyDataSetChanged();
        loadingView.setState(LoadingView.State.LOADING);
        // Removing before posting leaves at most one pending reloadTask.
        handler.removeCallbacks(reloadTask);
        handler.postDelayed(reloadTask, delay);
    }

    /**
     * One shared instance, so removeCallbacks can cancel it by identity.
     */
    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            loadVods();
        }
    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        GETGenres selection = genres.get(position);
        GETGenres filter = getArguments().getParcelable("filter");
        // A missing argument counts as the empty genre, so position 0 being reported does not
        // reload.
        if (filter == null) {
            filter = GETGenres.getEmpty();
        }
        if (!selection.equals(filter)) {
            getArguments().putParcelable("filter", selection);
            // Even with zero delay the load runs from the handler after this callback returns.
            scheduleReload(0); // immediately
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // NOP
    }
}
