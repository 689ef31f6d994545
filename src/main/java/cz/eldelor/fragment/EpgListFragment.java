/*
 * Shows one channel's programmes as a list with the channel logo and the date of the top visible
 * row, and scrolls once to a chosen programme. onResume starts loader 0, whose cursor is sorted by
 * start and searched in the background for the programme id. While no logo name is stored, it also
 * starts loader 1, which reads the channel row. Both loaders need channelId from the arguments.
 * The arguments bundle also keeps state between calls: the logo name, the scrolled flag and the
 * chosen programme id. Clicking a row hands the programme to the parent fragment, which shows its
 * description.
 */
package cz.eldelor.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.adapter.EpgListAdapter;
import cz.eldelor.db.EpgContentProvider;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.loader.base.BaseCursorLoader;
import cz.eldelor.ui.LoadingView;
import cz.eldelor.util.Utils;

/**
 * Shows one channel's programme list. Loader 0 fills the list; loader 1 only fetches the logo
 * name, and only while the arguments hold no "channelLogo".
 */
public class EpgListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Bound by the view injector in onViewCreated; they are null before it runs.
     */
    ListView listView;
    LoadingView loadingView;
    ImageView channelLogo;
    TextView dateText;

    /**
     * Created in onCreate, before any view, so it outlives view recreation together with its
     * selectedId and hideTitles.
     */
    private EpgListAdapter adapter;

    /**
     * onCreate and the list loader fall back to -1 when programId is absent; channelId must be
     * above zero, or onCreateLoader throws once a loader starts.
     */
    public static EpgListFragment newInstance(long channelId, long programId, int ageRestriction) {
        final EpgListFragment fragment = new EpgListFragment();

        fragment.getArguments().putLong("channelId", channelId);
        fragment.getArguments().putLong("programId", programId);
        fragment.getArguments().putInt("ageRestriction", ageRestriction);

        return fragment;
    }

    @Override public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new EpgListAdapter(getActivity());
        // Seeds the adapter's selected id from the arguments; onItemClick replaces it on each
        // click.
        adapter.selectedId = this.getArguments().getLong("programId", -1L);
    }

    @Override public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg_list, container, false);
    }

    @Override public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before the listener setup below, which uses the injected listView.
        ButterKnife.inject(this, view);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // Draws something only when an earlier loader 1 result left a logo name in the arguments,
        // e.g. after the view is recreated; otherwise onLoadFinished calls it later.
        loadChannelLogo();
    }

    @Override public final void onResume() {
        super.onResume();

        // Recomputed on every onResume() call rather than once in onCreate(), so it follows the current App
        // state each time.
        adapter.hideTitles = !App.getInstance().isAgeRestrictionAllowed(getArguments().getInt("ageRestriction"));

        // initLoader reuses loader 0 if it already exists and redelivers its last cursor instead
        // of querying again.
        getLoaderManager().initLoader(0, null, this);

        // Once loader 1 has stored "channelLogo" in the arguments, later calls skip it and loadChannelLogo
        // reuses the stored name.
        if (this.getArguments().getString("channelLogo") == null) {
            getLoaderManager().initLoader(1, null, this);
        }
    }

    @Override protected final void onRetryPossible() {

    }

    /**
     * Builds the image URL by appending the stored logo name to the fixed path, and has Picasso
     * scale the image to fit inside channelLogo; it does nothing while no name is stored.
     */
    private void loadChannelLogo() {
        if (this.getArguments().getString("channelLogo") != null) {
            final RequestCreator creator = Picasso.with(App.getInstance())
                    .load(String.format("http://media.tvapp.example//imagefactory/channel_logo/epg/%s", this.getArguments().getString("channelLogo")));
            creator.fit();
            creator.centerInside()
                    .into(channelLogo, null);
        }
    }

    /**
     * Any id other than 0 gets the channel loader, whose row carries the epg_logo column read in
     * onLoadFinished; both loaders need channelId, so a missing or non-positive one fails here.
     */
    @Override public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final long channelId = this.getArguments().getLong("channelId", -1L);

        if (channelId <= 0) {
            throw new RuntimeException("EpgListFragment must be provided with valid channel id.");
        }

        if (id == 0) {
            // Given programId so that the loader can report that programme's row position along
            // with the cursor.
            return new EpgListLoader(getActivity(), channelId, this.getArguments().getLong("programId", -1L));
        } else {
            return new BaseCursorLoader(
                    getActivity(),
                    EpgContentProvider.buildEpgUriWithId("channel", channelId),
                    null, null, null, null
            );
        }
    }

    @Override public final void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;

        if (loader.getId() == 0) {
            adapter.swapCursor(cursor);
            // A null cursor counts as NORMAL, not EMPTY; only a cursor with zero rows shows the
            // empty state.
            loadingView.setState(cursor != null && cursor.getCount() == 0 ? LoadingView.State.EMPTY : LoadingView.State.NORMAL);

            // This is -1 when the programme isn't in the cursor, which skips the scroll.
            final int currentPosition = ((EpgListLoader) loader).currentPosition;
            // The "scrolled" flag in the arguments limits the auto-scroll to one time, so later reloads keep
            // the user's scroll position.
            if (currentPosition != -1 && !this.getArguments().getBoolean("scrolled")) {
                getArguments().putBoolean("scrolled", true);
                // Posted so that the visible range is read on a later pass of the UI thread, after
                // the list has taken the new cursor.
                listView.post(new Runnable() {
                    @Override public void run() {
                        // Counts the visible rows minus one: with rows 10 to 18 visible,
                        // listHeight is 8, and a programme at position 30 gives setSelection(26),
                        // which puts it near the middle.
                        final int listHeight = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                        listView.setSelection(currentPosition - (listHeight / 2));
                    }
                });
            }

            adapter.notifyDataSetChanged();
        } else {
            // moveToFirst is false for an empty channel cursor; then no logo name is stored and
            // loader 1 runs again on the next onResume.
            if (cursor != null && cursor.moveToFirst()) {
                final String channelLogoName = cursor.getString(cursor.getColumnIndex("epg_logo"));
                this.getArguments().putString("channelLogo", channelLogoName);
                loadChannelLogo();
            }
        }
    }

    /**
     * Only loader 0 feeds the adapter, so only its cursor is detached, before the loader closes
     * it, and the list goes back to loading.
     */
    @Override public final void onLoaderReset(final Loader loader) {
        if (loader.getId() == 0) {
            adapter.swapCursor(null);
            loadingView.setState(LoadingView.State.LOADING);
        }
    }

    @Override public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Clicks do nothing without a parent; otherwise the parent is cast to EpgDetailHomeFragment.
        if (getParentFragment() != null) {
            // The clicked id goes into both this fragment's and the parent's arguments, so both hold the
            // same programmeId.
            this.getArguments().putLong("programId", id);

            final EpgDetailHomeFragment fragment = (EpgDetailHomeFragment) getParentFragment();
            fragment.getArguments().putLong("programId", id);
            // Replaces the parent's description pane with the clicked programme, taking the age
            // limit and the play flag (default true) from the parent's arguments.
            fragment.getChildFragmentManager().beginTransaction()
                    .replace(R.id.epg_desc_container, EpgDetailDescFragment.newInstance(id, fragment.getArguments().getInt("ageRestriction"), fragment.getArguments().getBoolean("playAllowed", true)))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();

            // Keeps the adapter's selectedId in step with the arguments, then redraws the rows.
            adapter.selectedId = id;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Last first-visible position seen by onScroll; starting at -1 makes the first callback always
     * update the date text.
     */
    private int firstVisiblePosition = -1;
    @Override public void onScrollStateChanged(final AbsListView view, final int scrollState) {

    }

    @Override public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // The date is updated only when the top row changes, not on every scroll callback.
        if (firstVisiblePosition != listView.getFirstVisiblePosition()) {
            firstVisiblePosition = listView.getFirstVisiblePosition();

            // Guards against a position past the adapter's data, e.g. while its cursor is null or
            // was just swapped.
            if (firstVisiblePosition < adapter.getCount()) {
                final Cursor cursor = (Cursor) adapter.getItem(firstVisiblePosition);
                if (cursor != null) {
                    // Scaled by 1000, treating start as seconds, e.g. 1400000000 becomes
                    // 1400000000000 ms.
                    final long time = cursor.getLong(cursor.getColumnIndex("start")) * 1000L;

                    dateText.setText(Utils.formatDate(time));
                }
            }
        }
    }

    /**
     * Loads the channel's programmes sorted by start and, on the background thread, records the
     * row position of programId in currentPosition for onLoadFinished.
     */
    public static class EpgListLoader extends BaseCursorLoader {

        private long programId;
        /**
         * Package-visible so the fragment can read it after a load; it is -1 when the programme
         * isn't found or the loader was reset.
         */
        int currentPosition = -1;

        @Override public Cursor loadInBackground() {
            return loadCursorAtProgram();
        }

        public EpgListLoader(final Context context, final long channelId, final long programId) {
            super(
                    context,
                    EpgContentProvider.buildEpgUri("program"),
                    null, "channel_pk = ?",
                    new String[]{String.valueOf(channelId)},
                    "start"
            );

            this.programId = programId;
        }

        public final Cursor loadCursorAtProgram() {
            // Runs the query set up in the constructor: the channel's rows, sorted by start.
            final Cursor cursor = super.loadInBackground();

            if (cursor != null) {
                // Saved so that the cursor is handed back at the position the query left it.
                final int position = cursor.getPosition();
                final int idIndex = cursor.getColumnIndex("_id");
                int pos, from = 0, to = cursor.getCount() - 1;

                // Bisection on _id, which finds the row only when ids rise in start order. E.g.
                // with 10 rows, from 0 and to 9 probe row 4, and a larger id there narrows the
                // range to rows 0 to 3. The loop ends when the row is found, the range empties or
                // a move fails.
                for (pos = -1; pos == -1 && from <= to; ) {
                    final int middle = (from + to) / 2;
                    if (!cursor.moveToPosition(middle)) break;

                    final long rowId = cursor.getLong(idIndex);
                    if (rowId == programId) {
                        pos = middle;
                    } else if (rowId > programId) {
                        to = middle - 1;
                    } else {
                        from = middle + 1;
                    }
                }

                currentPosition = pos;

                // When bisection misses, a linear scan compares the id of every row after the
                // saved position.
                cursor.moveToPosition(position);
                while (currentPosition == -1 && cursor.moveToNext()) {
                    if (cursor.getLong(idIndex) == programId) {
                        currentPosition = cursor.getPosition();
                    }
                }

                // Restores the position that both searches moved before the cursor is delivered.
                cursor.moveToPosition(position);
            }

            return cursor;
        }

        /**
         * Clears the position so that a stale value isn't read after the reset.
         */
        @Override protected void onReset() {
            super.onReset();
            currentPosition = -1;
        }
    }
}
