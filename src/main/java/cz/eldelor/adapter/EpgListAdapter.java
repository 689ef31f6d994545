/*
 * Binds a cursor of programme rows to list items, showing the title, a start-to-end time, a
 * recording or series pictogram and a checked state for the selected programme. newView stores a
 * ViewHolder in the row's tag. bindView reads it back and fills it from the cursor's start, end,
 * recording, series and title columns. Setting hideTitles replaces every title with the adult
 * content text.
 */
package cz.eldelor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CursorAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.util.Utils;
import cz.eldelor.widget.DrawableCheckedTextView;

public class EpgListAdapter extends CursorAdapter {

    /**
     * -1 marks no selection. bindView compares each row's id with this value, so the row's root
     * view must implement Checkable.
     */
    public long selectedId = -1;
    public boolean hideTitles;

    public EpgListAdapter(Context context) {
        super(context, null, 128);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_epg, viewGroup, false);
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        long dstart = cursor.getLong(cursor.getColumnIndex("start"));
        long dend = cursor.getLong(cursor.getColumnIndex("end"));
        // Only the value 1 counts as true for recording and series.
        boolean recording = cursor.getInt(cursor.getColumnIndex("recording")) == 1;
        boolean series = cursor.getInt(cursor.getColumnIndex("series")) == 1;

        // load data incl. pictograms
        ViewHolder holder = (ViewHolder) v.getTag();
        if (hideTitles) {
            holder.title.setText(R.string.adult_content);
        } else {
            holder.title.setText(cursor.getString(cursor.getColumnIndex("title")));
        }
        // Both times are multiplied by 1000 before formatting, so a start of 3600 is passed on as
        // 3600000.
        holder.time.setText(Utils.formatShortTime(dstart * 1000) + " - " + Utils.formatShortTime(dend * 1000));
        // Cases are checked in order: hidden titles, then recording with series, recording alone,
        // then series alone. The last branch clears any pictogram left on a recycled row.
        if (hideTitles) {
            Picasso.with(App.getInstance()).load(R.drawable.title_hidden).into(holder.title);
        } else if (recording && series) {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.epg_recording_series, 0, 0, 0);
        } else if (recording) {
            Picasso.with(App.getInstance()).load(R.drawable.recording).into(holder.title);
        } else if (series) {
            Picasso.with(App.getInstance()).load(R.drawable.series).into(holder.title);
        } else {
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // set active program
        ((Checkable) v).setChecked(getItemId(cursor.getPosition()) == selectedId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        DrawableCheckedTextView title;
        TextView time;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            Utils.applyTypeface(view, Utils.loadTypeface("exljbris-300.otf"));
        }
    }
}
