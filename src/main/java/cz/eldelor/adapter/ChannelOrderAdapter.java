/*
 * Drives a drag-to-reorder list of channels. Each row shows a 1-based position and a logo; a
 * double tap toggles a channel between shown and hidden, and a long press on a shown channel
 * starts a drag. Drag moves arrive in moveItem. Both moves and toggles end in moveHiddenToEnd,
 * which puts shown channels first and refreshes the rows, and then the OnOrderChangeListener
 * receives the new list. Because moveHiddenToEnd replaces the channels field, the list passed to
 * the constructor stops tracking the adapter's order after the first change.
 */
package cz.eldelor.adapter;

import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.makeramen.dragsortadapter.DragInfo;
import com.makeramen.dragsortadapter.DragSortAdapter;
import com.makeramen.dragsortadapter.NoForegroundShadowBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.model.rest.response.GETChannel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChannelOrderAdapter extends DragSortAdapter {
    public List<GETChannel> channels = new ArrayList<>();
    OnOrderChangeListener orderListener;

    public ChannelOrderAdapter(RecyclerView rv, List<GETChannel> channels, OnOrderChangeListener orderListener) {
        super(rv);
        this.channels = channels;
        this.orderListener = orderListener;
    }

    /**
     * Scans linearly by channel id. If ids repeat, the first match wins, and -1 comes back when no
     * channel has that id.
     */
    @Override
    public final int getPositionForId(long itemId) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final boolean moveItem(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between: for [A, B, C], moving 0 to 2 removes A
        // to give [B, C], then inserts it at index 2 to give [B, C, A].
        channels.add(toPosition, channels.remove(fromPosition));
        notifyDataSetChanged();
        // The listener is called after moveHiddenToEnd, so it receives the order as shown, with
        // hidden entries regrouped.
        moveHiddenToEnd();
        orderListener.onOrderChanged(channels);
        return true;
    }

    @Override
    public final long getItemId(int position) {
        return channels.get(position).getId();
    }

    @Override
    public final int getItemCount() {
        return channels.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_order, parent, false);
        return new MainViewHolder(this, v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MainViewHolder mainHolder = (MainViewHolder) holder;
        final GETChannel channel = channels.get(position);

        // Positions are 0-based, so the first row shows "1".
        mainHolder.index.setText(String.valueOf(position + 1));

        RequestCreator creator = Picasso.with(App.getInstance()).load(String.format("http://media.provider.example//imagefactory/channel_logo/epg/%s", channel.epg_logo));
        creator.noFade();
        creator.fit().into(mainHolder.logo, null);
        // The row being dragged is made invisible while the drag shadow stands in for it, and its
        // slot keeps its space. Every other row is made visible again, which matters for recycled
        // rows.
        mainHolder.container.setVisibility(dragManager.draggingId == channel.getId() ? View.INVISIBLE : View.VISIBLE);
        mainHolder.container.postInvalidate();
        // Activated means shown, so a hidden channel is bound with its container deactivated.
        mainHolder.container.setActivated(!channel.hidden);
        mainHolder.container.setOnClickListener(new View.OnClickListener() {
            // Each bind installs a new listener, so a rebind forgets a pending first tap.
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // Two taps less than 500 ms apart toggle the channel. Taps at 1000 and 1300
                // toggle; taps at 1000 and 1600 only record 1600 as the new first tap.
                if (currentTime - lastClickTime < 500) {
                    mainHolder.container.setActivated(!mainHolder.container.isActivated());
                    channel.hidden = !mainHolder.container.isActivated();
                    channels.get(mainHolder.getAdapterPosition()).hidden = !mainHolder.container.isActivated();
                    moveHiddenToEnd();
                    orderListener.onOrderChanged(channels);
                    // Zeroing makes a third quick tap start a new pair instead of toggling again.
                    lastClickTime = 0;
                } else {
                    lastClickTime = currentTime;
                }
            }
        });
        mainHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // lock editing for hidden items
                if (channels.get(mainHolder.getAdapterPosition()).hidden) return false;

                // start dragging with the shadow anchored at the touch point
                PointF touchPoint = mainHolder.adapter.getTouchPosition();
                // Makes the touch point relative to the row: a touch at y 450 on a row at y 400
                // anchors the shadow 50 pixels below the row's top.
                int x = (int) (touchPoint.x - mainHolder.itemView.getX());
                int y = (int) (touchPoint.y - mainHolder.itemView.getY());
                View.DragShadowBuilder shadowBuilder = mainHolder.createDragShadowBuilder(mainHolder.itemView, new Point(x, y));
                Point shadowSize = new Point();
                Point shadowTouchPoint = new Point();
                shadowBuilder.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
                mainHolder.itemView.startDrag(null, shadowBuilder, new DragInfo(mainHolder.getItemId(), shadowSize, shadowTouchPoint, mainHolder.adapter.getTouchPosition()), 0);
                // Rebinding this row reruns its visibility check against the drag manager's
                // dragging id.
                mainHolder.adapter.notifyItemChanged(mainHolder.getAdapterPosition());
                return true;
            }
        });
    }

    /**
     * The split keeps the relative order inside each group, so [A, Bhidden, C, Dhidden] becomes
     * [A, C, Bhidden, Dhidden].
     */
    final void moveHiddenToEnd() {
        // move all hidden to end
        List<GETChannel> shown = new ArrayList<>(), hidden = new ArrayList<>();
        for (GETChannel c : channels) {
            if (c.hidden) hidden.add(c);
            else shown.add(c);
        }
        shown.addAll(hidden);
        channels = shown;
        notifyDataSetChanged();
    }

    static class MainViewHolder extends ViewHolder {
        ViewGroup container;
        ImageView logo;
        TextView index;

        public MainViewHolder(DragSortAdapter adapter, View view) {
            super(adapter, view);
            ButterKnife.inject(this, view);
        }

        @Override
        public final View.DragShadowBuilder createDragShadowBuilder(View view, Point touchPos) {
            return new NoForegroundShadowBuilder(view, touchPos);
        }
    }

    /**
     * Receives the list after every drag move or visibility toggle, with hidden channels already
     * last.
     */
    public interface OnOrderChangeListener {
        void onOrderChanged(List<GETChannel> channels);
    }
}
