package cz.eldelor.fragment;

import android.database.Cursor;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.adapter.EpgRowRecyclerAdapter;
import cz.eldelor.adapter.EpgTimeAxisRecyclerAdapter;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.ui.EpgRecyclerView;
import cz.eldelor.util.EpgUtil;
import cz.eldelor.util.TimeBoundary;
import cz.eldelor.util.Utils;
import cz.eldelor.widget.TimeOverlayView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The EPG grid: a row per channel with its programmes placed by time on one shared time axis.
 * All rows and the axis scroll together, the overlay marks the current time, and a tap on a
 * programme opens its detail (EpgRowRecyclerAdapter). Channels and programmes come from
 * EpgDataLoader.
 */
public class EpgFragment extends BaseFragment implements EpgDataLoader.Callback {

    private static final String LOGO_URL = "http://media.tvapp.example//imagefactory/channel_logo/epg/%s";

    RelativeLayout content;
    RelativeLayout progress;
    EpgRecyclerView timeAxis;
    TextView date;
    LinearLayout channelRowsContainer;
    ScrollView channelRowsScrollView;
    TimeOverlayView timeOverlayView;

    /**
     * Scrolls every channel row but the one driving the scroll.
     */
    ScrollSynchronizer scrollSynchronizer = new ScrollSynchronizer();

    private RowScrollCallback scrollCallback;

    private EpgDataLoader dataLoader;

    /**
     * Rows by channel id, in channel order.
     */
    private final LinkedHashMap<Integer, RowViewHolder> rows = new LinkedHashMap<Integer, RowViewHolder>();

    /**
     * Channel id to the channel's age restriction, as EpgRowRecyclerAdapter expects.
     */
    private final HashMap<Integer, Integer> channelAgeRestrictions = new HashMap<Integer, Integer>();

    /**
     * Strips whose scroll offset is set again after their next layout.
     */
    private final HashSet<EpgRecyclerView> pendingScroll = new HashSet<EpgRecyclerView>();

    /**
     * Time span of the grid in seconds, on half-hour boundaries. It only grows, as programmes
     * arrive; a change rebuilds the axis and every row.
     */
    private TimeBoundary epgStart, epgEnd;

    /**
     * Pixels per minute.
     */
    private int scale;

    /**
     * Horizontal offset of every strip from epgStart, in pixels.
     */
    private int scrollX;

    private final Handler handler = new Handler();

    /**
     * The overlay only moves when redrawn, so it is redrawn every minute.
     */
    private final Runnable overlayTicker = new Runnable() {
        @Override
        public void run() {
            timeOverlayView.invalidate();
            handler.postDelayed(this, 60000L);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_epg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        rows.clear();
        pendingScroll.clear();
        scrollCallback = new RowScrollCallback(this);
        scale = getResources().getDimensionPixelSize(R.dimen.epg_practical_item_width);

        // Until programmes arrive the grid spans two hours from the current half hour, which
        // starts at the left edge.
        long now = System.currentTimeMillis() / 1000L;
        long start = now - now % 1800L;
        epgStart = new TimeBoundary(TimeBoundary.Type.MINIMAL, start);
        epgEnd = new TimeBoundary(TimeBoundary.Type.MAXIMAL, start + 7200L);
        scrollX = 0;

        timeAxis.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        timeAxis.setCallback(scrollCallback);

        // A half-hour band fading in towards the current time.
        timeOverlayView.overlayWidth = scale * 30;
        timeOverlayView.shader = new LinearGradient(0, 0, timeOverlayView.overlayWidth, 0, 0x00FFFFFF, 0x40FFFFFF, Shader.TileMode.CLAMP);
        timeOverlayView.paint = new Paint();
        timeOverlayView.matrix = new Matrix();
        timeOverlayView.zoom = scale;

        progress.setVisibility(View.VISIBLE);
        content.setVisibility(View.INVISIBLE);
        rebuild();

        dataLoader = new EpgDataLoader(getActivity(), getLoaderManager());
        dataLoader.startLoading(this, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.post(overlayTicker);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(overlayTicker);
        super.onPause();
    }

    @Override
    protected void onRetryPossible() {
        dataLoader.startLoading(this, true);
    }

    @Override
    public void onChannelsLoaded(Cursor cursor) {
        progress.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        // Rows are built again; a channel kept from the previous list keeps its programmes until
        // new ones arrive.
        HashMap<Integer, RowViewHolder> oldRows = new HashMap<Integer, RowViewHolder>(rows);
        rows.clear();
        channelRowsContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int idIndex = cursor.getColumnIndex("_id");
        int logoIndex = cursor.getColumnIndex("epg_logo");
        int ageIndex = cursor.getColumnIndex("agerestriction");
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            int channelId = cursor.getInt(idIndex);
            channelAgeRestrictions.put(channelId, cursor.getInt(ageIndex));

            View view = inflater.inflate(R.layout.epg_row, channelRowsContainer, false);
            RowViewHolder row = new RowViewHolder(view);
            row.recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            row.recycler.setCallback(scrollCallback);
            Picasso.with(getActivity()).load(String.format(LOGO_URL, cursor.getString(logoIndex))).into(row.channelLogo);
            if (oldRows.containsKey(channelId)) {
                row.programs = oldRows.get(channelId).programs;
            }
            rows.put(channelId, row);
            channelRowsContainer.addView(view);
            bindRow(row);
        }
    }

    @Override
    public void onProgramsLoaded(int channelId, Cursor cursor) {
        RowViewHolder row = rows.get(channelId);
        if (row == null) {
            return;
        }
        row.programs = cursor;
        if (cursor != null && cursor.moveToFirst()) {
            // The grid grows to whole half hours around the first start and the last end.
            long first = cursor.getLong(cursor.getColumnIndex("start"));
            cursor.moveToLast();
            long last = cursor.getLong(cursor.getColumnIndex("end"));
            long oldStart = epgStart.value;
            boolean changed = epgStart.update(first - first % 1800L);
            changed |= epgEnd.update(last + (1800L - last % 1800L) % 1800L);
            if (changed) {
                // The same moment stays at the left edge.
                scrollX += EpgUtil.toMinutesScaled(oldStart - epgStart.value, scale);
                rebuild();
                return;
            }
        }
        bindRow(row);
    }

    /**
     * Builds the axis and every row for the current span.
     */
    private void rebuild() {
        timeOverlayView.startTime = epgStart.value;
        timeOverlayView.setScroll(scrollX);
        updateDate();
        timeAxis.setAdapter(new EpgTimeAxisRecyclerAdapter(getActivity(), epgStart.value, epgEnd.value));
        restoreScroll(timeAxis);
        for (RowViewHolder row : rows.values()) {
            bindRow(row);
        }
    }

    private void bindRow(RowViewHolder row) {
        row.recycler.setAdapter(new EpgRowRecyclerAdapter((BaseActivity) getActivity(), row.programs, channelAgeRestrictions,
                epgStart.value, epgEnd.value, scale, epgStart.value));
        restoreScroll(row.recycler);
    }

    /**
     * A new adapter starts at the left edge, so the strip is scrolled to scrollX once it has been
     * laid out.
     */
    private void restoreScroll(EpgRecyclerView recycler) {
        if (pendingScroll.add(recycler)) {
            recycler.addOnLayoutChangeListener(scrollRestorer);
        }
    }

    private final View.OnLayoutChangeListener scrollRestorer = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            EpgRecyclerView recycler = (EpgRecyclerView) v;
            if (recycler.getChildCount() == 0) {
                return;
            }
            recycler.removeOnLayoutChangeListener(this);
            pendingScroll.remove(recycler);
            // The driving strip would pass this scroll on to all the others, so it listens again
            // only afterwards.
            boolean driving = scrollCallback.isRecycler(recycler);
            if (driving) {
                recycler.setOnScrollListener(null);
            }
            recycler.scrollBy(scrollX, 0);
            if (driving) {
                scrollCallback.onAttached(recycler);
            }
        }
    };

    private void updateDate() {
        date.setText(Utils.formatDate((epgStart.value + EpgUtil.toMinutesLong(scrollX, scale)) * 1000L));
    }

    /**
     * Called by RowScrollCallback for every scroll of the driving strip.
     */
    static void applyScroll(EpgFragment fragment, int dx) {
        fragment.scrollX += dx;
        fragment.timeOverlayView.setScroll(fragment.scrollX);
        fragment.updateDate();
    }

    class ScrollSynchronizer {
        void syncScroll(int dx, int dy, EpgRecyclerView source) {
            for (RowViewHolder row : rows.values()) {
                if (row.recycler != source) {
                    row.recycler.scrollBy(dx, dy);
                }
            }
        }
    }

    static class RowViewHolder {
        EpgRecyclerView recycler;
        ImageView channelLogo;
        RelativeLayout channelLogoContainer;

        /**
         * The channel's programmes, null until they are loaded.
         */
        Cursor programs;

        RowViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Tracks the single row that currently drives scrolling. attached is false until the first row
     * attaches.
     */
    static class RowScrollCallback implements EpgRecyclerView.Callback {
        private EpgRecyclerView recycler;
        final EpgFragment fragment;
        private boolean attached;

        RowScrollCallback(EpgFragment fragment)
        {
            this.fragment = fragment;
            this.attached = false;
        }

        @Override
        public void onAttached(EpgRecyclerView view)
        {
            // only the row being touched drives the scrolling; the previous one stops listening
            if (this.recycler != null) {
                this.recycler.stopScroll();
                this.recycler.setOnScrollListener(null);
            }
            this.attached = true;
            this.recycler = view;
            this.recycler.setOnScrollListener(new RowScrollListener(this));
        }

        @Override
        public void onDetached(EpgRecyclerView view)
        {
            // Only detaching the active row clears attached. The reference is kept, so hasRecycler
            // stays true.
            if (this.recycler == view) {
                this.attached = false;
            }
        }

        @Override
        public void onRowScrolled(int dx, int dy)
        {
            // The time axis is scrolled here unless it is itself the source, which would move it
            // twice.
            this.fragment.scrollSynchronizer.syncScroll(dx, dy, this.recycler);
            if (this.recycler != this.fragment.timeAxis) {
                this.fragment.timeAxis.scrollBy(dx, dy);
            }
            EpgFragment.applyScroll(this.fragment, dx);
        }

        @Override
        public boolean isRecycler(EpgRecyclerView view)
        {
            return this.recycler == view;
        }

        @Override
        public boolean hasRecycler()
        {
            return this.recycler != null;
        }

        @Override
        public boolean isDetached()
        {
            return !this.attached;
        }
    }

    /**
     * Forwards every scroll of the active row to the callback so other rows follow. Scroll state
     * changes are ignored.
     */
    static class RowScrollListener extends RecyclerView.OnScrollListener {
        final RowScrollCallback callback;

        RowScrollListener(RowScrollCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int state) {
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            this.callback.onRowScrolled(dx, dy);
        }
    }
}
