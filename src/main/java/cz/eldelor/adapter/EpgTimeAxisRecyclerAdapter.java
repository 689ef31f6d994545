/*
 * Builds the time labels above the guide rows by cutting the startTime–endTime window into
 * 1800-second slots, with one label for each inner slot boundary. Each label is slotWidth wide,
 * and the first and last cells add half a slot of spacer. The axis therefore spans the whole
 * window, and each label cell sits centred on its boundary. Example: a 10800 s window yields 5
 * labels, from startTime + 1800 to startTime + 9000, and 5 slots plus two halves give 6 slots of
 * width.
 */
package cz.eldelor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.util.Utils;

/**
 * Very simple adapter which corresponds with time axis and partially epg rows adapter
 */
public class EpgTimeAxisRecyclerAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private long startTime;

    private long span;

    private int slotWidth;

    private long firstSlotEnd;


    public EpgTimeAxisRecyclerAdapter(Context context, long startTime, long endTime) {
        this.startTime = startTime;
        this.span = endTime - startTime;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.firstSlotEnd = this.startTime + 1800L;
        // Pixel width of one 1800-second slot: the dimension times 30.
        slotWidth = context.getResources().getDimensionPixelSize(R.dimen.epg_practical_item_width) * 30;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = inflater.inflate(R.layout.epg_time_axis_item, null, false);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.time.getLayoutParams().width = slotWidth;
        viewHolder.paddingViewBefore.getLayoutParams().width = position == 0 ? slotWidth / 2 : 0;
        viewHolder.paddingViewAfter.getLayoutParams().width = position == getItemCount() - 1 ? slotWidth / 2 : 0;
        // The slot time is converted from seconds to milliseconds for formatting.
        String slotTitle = Utils.formatShortTime((firstSlotEnd + position * 1800) * 1000L);
        viewHolder.time.setText(slotTitle);
    }

    @Override
    public final int getItemCount() {
        // Counts only the boundaries strictly inside the window. A span under 3600 s gives 0, and
        // a span under 1800 s gives -1.
        return (int) (span / 1800L - 1L);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View paddingViewBefore;

        public TextView time;

        public View paddingViewAfter;

        public ViewHolder(View view){
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
