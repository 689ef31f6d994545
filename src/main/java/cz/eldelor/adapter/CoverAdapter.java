/*
 * Binds a list of Cover items to image tiles and passes taps and long presses on a tile to
 * optional listeners. Each bind does one of two things. If App accepts the cover's age rating, it
 * loads the image through Picasso with a watched-progress overlay and rounded corners. Otherwise
 * it shows an age-restriction placeholder. It then sets the title and the favourite, scheduled and
 * sticker indicators. The bound Cover is stored in the tile's tag, which is how the shared click
 * handlers find it.
 */
package cz.eldelor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.util.FillTransformation;
import cz.eldelor.util.ProgressTransformation;
import cz.eldelor.util.RoundedTransformation;
import cz.eldelor.util.Utils;

import java.util.List;

public class CoverAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    public OnItemClickListener<Cover> itemClickListener;
    public OnItemLongClickListener<Cover> itemLongClickListener;
    /**
     * Read only when a view holder is created, so changing it affects only holders created
     * afterwards.
     */
    public boolean compactLayout = false;
    private List<? extends Cover> covers;
    /**
     * Built once from the library_item_round_corner dimension and reused for every tile.
     */
    private RoundedTransformation transformation = new RoundedTransformation(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.library_item_round_corner));

    public CoverAdapter(List<? extends Cover> covers) {
        this.covers = covers;
    }

    @Override
    public final int getItemCount() {
        return covers.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(compactLayout ? R.layout.item_cover_compact : R.layout.item_cover, parent, false);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mp = (ViewHolder) holder;
        if (position >= covers.size()) {
            // Posted: RecyclerView refuses a data set change while it binds during a layout.
            mp.itemView.post(new Runnable() {
                @Override public void run() {
                    notifyDataSetChanged();
                }
            });
            return;
        }

        Cover cover = covers.get(position);

        // load covers...
        ViewGroup.LayoutParams lp = mp.coverImage.getLayoutParams();
        // Progress is rounded up to twelfths. 50 gives ceil(6.0) = 6 and a ratio of 0.5; 1 gives
        // ceil(0.12) = 1 and a ratio of 1/12; 100 gives a ratio of 1.
        float angle = (int) Math.ceil(cover.getProgress() * 0.12);
        float ratio = angle / 12.f;
        // A true result from isAgeRestrictionAllowed means the cover may be shown.
        boolean isAllowed = App.getInstance().isAgeRestrictionAllowed(cover.getAgeRestriction());
        if (isAllowed) {
            // A non-empty alternative URL overrides both the logo treatment and the main cover
            // URL.
            boolean alternative = !TextUtils.isEmpty(cover.getAlternativeCoverUrl());
            if (cover.isLogo() && !alternative) {
                // show logo
                int pading = (int) App.getInstance().getResources().getDimension(R.dimen.cover_logo_padding);
                // Picasso applies the transforms in the order added: the fill with tile size,
                // padding and background colour, then the progress overlay, then the rounding
                // last.
                Picasso.with(App.getInstance()).load(cover.getCoverUrl())
                        .resize(lp.width, lp.height)
                        .centerInside()
                        .transform(new FillTransformation(lp.width, lp.height, pading, mp.coverImage.getResources().getColor(R.color.episode_background)))
                        .transform(new ProgressTransformation(mp.coverImage.getResources().getColor(R.color.episode_watched), ratio))
                        .transform(transformation)
                        .into(mp.coverImage, null);
                mp.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                // show cover
                String url = (alternative) ? cover.getAlternativeCoverUrl() : cover.getCoverUrl();
                Picasso.with(App.getInstance()).load(url)
                        .resize(lp.width, lp.height)
                        .centerCrop()
                        .transform(new ProgressTransformation(mp.coverImage.getResources().getColor(R.color.episode_watched), ratio))
                        .transform(transformation)
                        .into(mp.coverImage, null);
                mp.coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        } else {
            // Cancelling keeps a request still pending for this recycled view from replacing the
            // placeholder afterwards.
            Picasso.with(App.getInstance()).cancelRequest(mp.coverImage);
            mp.coverImage.setImageResource(R.drawable.cov_agerestriction);
            mp.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // reset icons
        mp.scheduledIcon.setVisibility(cover.isScheduled() ? View.VISIBLE : View.GONE);

        // Restricted covers also hide their title behind the adult content string.
        mp.title.setText(isAllowed ? cover.getTitle() : mp.title.getContext().getString(R.string.adult_content));

        // onClick and onLongClick read the Cover back from this tag.
        mp.itemView.setTag(cover);

        mp.favIcon.setVisibility(cover.isFavorite() ? View.VISIBLE : View.GONE);

        // The null check is required because a switch on a null String throws
        // NullPointerException. An unrecognised sticker leaves drawableId at 0, which hides the
        // icon.
        if (cover.getSticker() != null) {
            int drawableId = 0;
            switch (cover.getSticker()) {
                case "npvrdel-7":
                    drawableId = R.drawable.badge_npvrdel_7;
                    break;
                case "npvrdel-6":
                    drawableId = R.drawable.badge_npvrdel_6;
                    break;
                case "npvrdel-5":
                    drawableId = R.drawable.badge_npvrdel_5;
                    break;
                case "npvrdel-4":
                    drawableId = R.drawable.badge_npvrdel_4;
                    break;
                case "npvrdel-3":
                    drawableId = R.drawable.badge_npvrdel_3;
                    break;
                case "npvrdel-2":
                    drawableId = R.drawable.badge_npvrdel_2;
                    break;
                case "npvrdel-1":
                    drawableId = R.drawable.badge_npvrdel_1;
                    break;
                // Both keys share the same badge.
                case "licexpire":
                case "lastchance":
                    drawableId = R.drawable.badge_lastchance;
                    break;
                case "newep":
                    drawableId = R.drawable.badge_newep;
                    break;
                case "new":
                    drawableId = R.drawable.badge_new;
                    break;
            }
            if (drawableId != 0) {
                mp.stickerIcon.setImageResource(drawableId);
                mp.stickerIcon.setVisibility(View.VISIBLE);
            } else {
                mp.stickerIcon.setVisibility(View.GONE);
            }
        } else {
            mp.stickerIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (itemClickListener != null) {
            Cover cover = (Cover) view.getTag();
            itemClickListener.onItemClick(cover);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returns the listener's answer, or false when there is no listener, so the long press is
        // not consumed.
        if (itemLongClickListener != null) {
            Cover cover = (Cover) view.getTag();
            return itemLongClickListener.onItemLongClick(cover);
        }
        return false;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView coverImage;
        TextView title;
        ImageView favIcon;
        ImageView stickerIcon;
        ImageView scheduledIcon;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            // Only the title gets this typeface.
            Utils.applyTypeface(title, Utils.loadTypeface("exljbris-300.otf"));
        }
    }

    /**
     * Items shown as tiles. getProgress feeds the twelfth-step overlay, and getAgeRestriction goes
     * to App's age check. getSticker is matched against the badge keys, and a non-empty
     * getAlternativeCoverUrl replaces the logo or cover URL.
     */
    public interface Cover {
        int getId();

        String getCoverUrl();

        String getAlternativeCoverUrl();

        String getTitle();

        String getSticker();

        int getProgress();

        boolean isFavorite();

        boolean isLogo();

        boolean isScheduled();

        int getAgeRestriction();
    }
}
