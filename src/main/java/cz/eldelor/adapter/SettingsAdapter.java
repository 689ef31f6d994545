/*
 * Shows a fixed list of three settings entries, each pairing a title, an icon and a fragment
 * created once in the constructor. onBindViewHolder stores the bound Item as the row view's tag.
 * The adapter itself is the click listener of every row, so onClick reads that tag and hands the
 * Item to itemClickListener when one is set.
 */
package cz.eldelor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.fragment.ChannelOrderFragment;
import cz.eldelor.fragment.DevicesFragment;
import cz.eldelor.fragment.MobileFragment;
import cz.eldelor.fragment.base.BaseFragment;
import cz.eldelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SettingsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private List<Item> items = new ArrayList<Item>();

    public SettingsAdapter() {
        items.add(new Item(R.string.channel_order, R.drawable.ic_channel_order, new ChannelOrderFragment()));
        items.add(new Item(R.string.devices, R.drawable.ic_devices, new DevicesFragment()));
        items.add(new Item(R.string.mobile_tablets, R.drawable.ic_mobile, new MobileFragment()));
    }

    /**
     * Optional; clicks are ignored while it is null.
     */
    public OnItemClickListener<Item> itemClickListener;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false);

        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // A position beyond the list leaves the holder unbound and requests a full refresh.
        if (position >= items.size()) {
            notifyDataSetChanged();
            return;
        }

        Item item = items.get(position);

        viewHolder.cover.setImageResource(item.iconResId);
        viewHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.title.setText(item.titleResId);
        // The tag is rewritten on every bind, so a recycled row reports the item it now shows.
        viewHolder.itemView.setTag(item);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {

        if (itemClickListener != null) {
            Item item = (Item) view.getTag();
            itemClickListener.onItemClick(item);
        }
    }

    /**
     * Each Item keeps one fragment instance, so every click on an entry yields that same object.
     */
    public class Item {
        public BaseFragment fragment;

        public int titleResId;

        public int iconResId;

        public Item(int titleResId, int iconResId, BaseFragment fragment) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.fragment = fragment;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;

        TextView title;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            Utils.applyTypeface(title, Utils.loadTypeface("exljbris-300.otf"));
        }
    }
}
