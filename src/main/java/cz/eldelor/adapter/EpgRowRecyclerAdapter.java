/*
 * Lays out one channel's row of program guide cells in a RecyclerView. Each cursor row becomes a
 * title cell, and its width and margins are pixel lengths that EpgUtil.toMinutesScaled derives
 * from program times and the scale factor. The constructor checks the cursor's first and last rows
 * against the epgStart–epgEnd window and precomputes the gaps at both ends. onBindViewHolder then
 * sizes each cell, adds the gaps, and fills in text, icons and a click handler that opens the
 * program detail. Without a usable cursor, a single empty cell spans the whole window.
 */
package cz.eldelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.EpgDetailHomeFragment;
import cz.eldelor.util.EpgUtil;
import cz.eldelor.widget.DrawableTextView;

import java.util.HashMap;

public class EpgRowRecyclerAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    /**
     * Pixel spacing kept on each side of a cell: it is subtracted twice from the width and added
     * back as margins.
     */
    private int itemPadding;

	/**
	 * Passed with every duration in seconds to EpgUtil.toMinutesScaled to get a pixel length.
	 */
	private int scale;

	BaseActivity activity;

	private long rangeSeconds;

	private Cursor cursor;

	private int titleColumn;

	private int startColumn;

	private int endColumn;

	private int channelPkColumn;

	private int idColumn;

	private int recordingColumn;

	private int seriesColumn;

	private int holeColumn;

	/**
	 * Scaled gap between epgStart and the first program's start, used as the left margin of
	 * position 0.
	 */
	private int firstOffset;

	/**
	 * Scaled gap between the last program's end and epgEnd, used as the right margin of the last
	 * position.
	 */
	private int lastOffset;

	/**
	 * Maps each channel_pk in the cursor to the channel id used for the age check and the detail
	 * screen.
	 */
	private HashMap<Integer, Integer> channelIds;

	/**
	 * Programs ending before this time are bound with size and margins only.
	 */
	private long minStart;

	/**
	 * Latches true once any bound program ends at or after minStart and is never reset, so every
	 * later bind also sets text, icons and a click handler.
	 */
	private boolean started = false;

	private long epgStart;
	private long epgEnd;

	public EpgRowRecyclerAdapter(BaseActivity activity, Cursor cursor, HashMap<Integer, Integer> channelIds, long epgStart, long epgEnd, int scale, long minStart) {
		this.activity = activity;
		this.channelIds = channelIds;

		this.itemPadding = activity.getResources().getDimensionPixelSize(R.dimen.library_list_spacing);

		this.scale = scale;
		this.minStart = minStart;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Used only for the placeholder cell drawn when there is no cursor.
		rangeSeconds = epgEnd - epgStart;
		this.epgStart = epgStart;
		this.epgEnd = epgEnd;

        /*
         * Cursor maximal and minimal extent validation. A null, empty or closed cursor is not
         * stored and getItemCount() returns 1 in that case.
         */
		if (cursor != null && cursor.getCount() > 0 && !cursor.isClosed()) {
			this.cursor = cursor;

			titleColumn = this.cursor.getColumnIndex("title");
			startColumn = this.cursor.getColumnIndex("start");
			endColumn = this.cursor.getColumnIndex("end");
			channelPkColumn = this.cursor.getColumnIndex("channel_pk");
			idColumn = this.cursor.getColumnIndex("_id");

			recordingColumn = this.cursor.getColumnIndex("recording");
			seriesColumn = this.cursor.getColumnIndex("series");
			holeColumn = this.cursor.getColumnIndex("hole");

			// The first row's start and the last row's end are taken as the row's extent, so the
			// cursor is expected in time order.
			this.cursor.moveToFirst();
			long startSkew = this.cursor.getLong(startColumn) - this.epgStart;
			firstOffset = EpgUtil.toMinutesScaled(startSkew, this.scale);

			this.cursor.moveToLast();
			long endSkew = this.epgEnd - this.cursor.getLong(endColumn);
			lastOffset = EpgUtil.toMinutesScaled(endSkew, this.scale);

			// The offsets are already computed when these checks run. A negative skew means
			// programs lie outside the window, and the constructor throws; the combined message is
			// used when both ends overflow.
			if (endSkew < 0 && startSkew < 0)
				throw new IllegalStateException(
						"Earliest program start in this cursor is earlier than currently set EPG minimal starting time" +
								"and latest program end in this cursor is later than currently set EPG maximal ending time.");
			if (startSkew < 0)
				throw new IllegalStateException(
						"Earliest program start in this cursor is earlier than currently set EPG minimal starting time.");
			if (endSkew < 0)
				throw new IllegalStateException("Latest program end in this cursor is later than currently set EPG maximal ending time.");
		}
	}

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.epg_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The placeholder is zero wide, with a left margin of the whole scaled window, so the row
        // still covers the full time range.
        if (cursor == null || cursor.isClosed()) {
            viewHolder.title.getLayoutParams().width = 0;
            ((ViewGroup.MarginLayoutParams) viewHolder.title.getLayoutParams()).setMargins(EpgUtil.toMinutesScaled(rangeSeconds, scale), ((ViewGroup.MarginLayoutParams) viewHolder.title.getLayoutParams()).topMargin, 0, ((ViewGroup.MarginLayoutParams) viewHolder.title.getLayoutParams()).bottomMargin);
        } else {
            // Every bind repositions the cursor, because the gap check below leaves it on the
            // previous row.
            cursor.moveToPosition(position);
            final long start = cursor.getLong(startColumn);
            final long end = cursor.getLong(endColumn);
            if(end >= minStart) started = true;
            final long duration = end - start;
            if(started) {
                final int channelPk = cursor.getInt(channelPkColumn);
                final long programId = cursor.getInt(idColumn);
                final boolean timeshift = cursor.getInt(recordingColumn) > 0;
                final boolean series = cursor.getInt(seriesColumn) > 0;
                final boolean hole = cursor.getInt(holeColumn) > 0;

                int holeBg = R.drawable.selector_current_program;
                if (hole) holeBg = R.drawable.selector_hole;
                viewHolder.title.setBackgroundResource(holeBg);

                // Unboxing throws if channelIds has no entry for this channel_pk.
                final int channelId = channelIds.get(channelPk);
                // A channel that fails the age check shows the restricted string and no status
                // icon.
                boolean allowed = App.getInstance().isAgeRestrictionAllowed(channelId);
                if (allowed)
                    viewHolder.title.setText(cursor.getString(titleColumn));
                else
                    viewHolder.title.setText(R.string.restricted);

                if (allowed) {
                    // Timeshift plus series uses one combined drawable. A single flag loads its
                    // icon through Picasso. No flag clears any icon left on a recycled view.
                    if (timeshift && series)
                        viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.timeshift_series, 0, 0, 0);
                    else if (timeshift)
                        Picasso.with(activity).load(R.drawable.timeshift).into(viewHolder.title);
                    else if (series)
                        Picasso.with(activity).load(R.drawable.series).into(viewHolder.title);
                    else
                        viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else
                    viewHolder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                // The listener captures this row's values, so it opens this program's detail no
                // matter where the cursor moves later.
                viewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.replaceFragment(EpgDetailHomeFragment.newInstance(channelPk, programId, channelId), true);
                    }
                });

            }
            // The padding taken off here is given back as margins, so width plus both margins
            // equals the scaled duration. Example: scaled duration 100 and itemPadding 8 give
            // width 84 and margins 8 and 8.
            int marginWidth = EpgUtil.toMinutesScaled(duration, scale) - itemPadding * 2;
            viewHolder.title.getLayoutParams().width = marginWidth;

            /*
             * Scale small offset with left/right margin if necessary (when program intervals has
             * some mismatch)
             */
            int leftOffset = 0;
            int rightOffset = 0;
            // Position 0 is shifted by the gap after epgStart. A later cell is shifted by the gap
            // after the previous program's end, and only when that gap is positive, so overlapping
            // programs add no offset.
            if (position == 0)
                leftOffset = firstOffset;
            else {
                cursor.moveToPosition(position - 1);
                final long prevEnd = cursor.getLong(endColumn);
                if (prevEnd < start) leftOffset = EpgUtil.toMinutesScaled(start - prevEnd, scale);
            }
            // Only the last cell gets the trailing gap up to epgEnd.
            if (position == getItemCount() - 1)
                rightOffset = lastOffset;
            int defLeftMargin = 0, defRightMargin = 0;
            // When a program is shorter than twice the padding, the negative width is shared out
            // of both margins. Example: marginWidth -7 gives defLeftMargin -3 (Java division
            // truncates toward zero) and defRightMargin -7 + 3 = -4.
            if (marginWidth < 0) {
                defLeftMargin = marginWidth / 2;
                defRightMargin = marginWidth;
                defRightMargin += Math.abs(defLeftMargin);
            }
            ((ViewGroup.MarginLayoutParams) viewHolder.title.getLayoutParams()).setMargins(leftOffset + itemPadding + defLeftMargin, ((ViewGroup.MarginLayoutParams) viewHolder.title.getLayoutParams()).topMargin, rightOffset + itemPadding + defRightMargin, ((ViewGroup.MarginLayoutParams) viewHolder.title.getLayoutParams()).bottomMargin);
        }
    }

    @Override
    public final int getItemCount() {
        return cursor == null ? 1 : cursor.getCount();
    }

    /**
     * Holds the single title cell, which ButterKnife fills from R.id.title through the matching
     * injector.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public DrawableTextView title;

        public ViewHolder(View view){
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
