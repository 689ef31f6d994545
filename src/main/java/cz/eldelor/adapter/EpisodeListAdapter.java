/*
 * Supplies episode rows for a list widget from the public episodes list, with tvSerie and
 * selectedEpisodeId set by the caller. getView reuses row views through a holder stored as the
 * view tag. It picks a cover address from the episode or the series default, and loads it through
 * Picasso with a watched-progress bar and rounded corners. An overlay and icon mark episodes that
 * are not ingested or are fully watched, and the row whose episode id equals selectedEpisodeId is
 * drawn checked.
 */
package cz.eldelor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import cz.eldelor.App;
import cz.eldelor.R;
import cz.eldelor.model.rest.response.GETEpisode;
import cz.eldelor.model.rest.response.GETTvSerie;
import cz.eldelor.util.FillTransformation;
import cz.eldelor.util.ProgressTransformation;
import cz.eldelor.util.RoundedTransformation;
import cz.eldelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EpisodeListAdapter extends BaseAdapter {

    /**
     * One rounding transformation is shared by all rows. It reads resources through
     * App.getInstance(), so the application must exist before this adapter is built.
     */
    private RoundedTransformation coverTransformation = new RoundedTransformation(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.library_item_round_corner));

    private Context context;

    /**
     * Supplies the default episode cover, so it must be set before any episode without its own
     * cover is shown.
     */
    public GETTvSerie tvSerie;

    public List<GETEpisode> episodes = new ArrayList<GETEpisode>();

    /**
     * Compared with each episode id in getView, so the list must be redrawn after it changes.
     */
    public long selectedEpisodeId;

    public EpisodeListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return episodes.size();
    }

    public final GETEpisode getEpisode(final int position) {
        return episodes.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getEpisode(i);
    }

    @Override
    public long getItemId(final int position) {
        return episodes.get(position).getId();
    }


    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        final GETEpisode episode = getEpisode(position);

        View rowView;
        ViewHolder viewHolder;

        // A recycled row already carries its holder as its tag. A new row gets one stored, so
        // later reuse skips the view lookups.
        if (convertView != null) {
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        } else {
            rowView = LayoutInflater.from(context).inflate(R.layout.epg_detail_program_item, parent, false);
            viewHolder = new ViewHolder(rowView);
            rowView.setTag(viewHolder);
        }

        // Every visual state is set on each call, because a recycled row keeps whatever the
        // previous episode left.
        viewHolder.title.setVisibility(!episode.getFormattedListTitle().isEmpty() ? View.VISIBLE : View.GONE);
        viewHolder.title.setText(episode.getFormattedListTitle());
        viewHolder.episode.setText(episode.getFormattedListSubtitle());

        String cover;
        // Uses the episode cover when present, otherwise the series default. Playability picks
        // between the regular image path and the not-available image path.
        if (!TextUtils.isEmpty(episode.getCover())) {
            if (episode.isPlayable())
                cover = String.format("http://media.streaming.example//imagefactory/series_ep_cover/eplist/%s", episode.getCover());
            else
                cover = String.format("http://media.streaming.example//imagefactory/series_ep_cover/eplist-notavailable/%s", episode.getCover());
        }
        else {
            if (episode.isPlayable())
                cover = String.format("http://media.streaming.example//imagefactory/series_default_ep_cover/eplist/%s", tvSerie.getDefault_episode_cover());
            else
                cover = String.format("http://media.streaming.example//imagefactory/series_default_ep_cover/eplist-notavailable/%s", tvSerie.getDefault_episode_cover());
        }

        ViewGroup.LayoutParams lp = viewHolder.cover.getLayoutParams();

        // Progress stays 100 when nothing is watched; otherwise it is the watched percentage,
        // computed in long arithmetic. A zero-length entry with watched seconds throws
        // ArithmeticException.
        long totalSecs = episode.getEpg_entity().end - episode.getEpg_entity().start;
        int progress = 100;
        float watchedRatio = 0;

        if (episode.getWatched_secs() > 0) {
            progress = (int) Math.ceil((episode.getWatched_secs() * 100L) / totalSecs);
        }

        // The ratio is rounded up to twelfths. Example: 600 of 1800 seconds watched gives progress
        // 33; 33 * 0.12 = 3.96, which rounds up to 4, so the ratio is 4 / 12, about 0.33.
        watchedRatio = (int) Math.ceil(progress * 0.12) / 12f;

        // Finished or not-ingested episodes show no progress bar, because the overlay below marks
        // them instead.
        if (episode.isWatched_finished() || !episode.isIngested()) {
            watchedRatio = 0;
        }

        // Transformations run in order: fill the background, draw the progress, then round the
        // corners, so the rounding also clips the bar.
        Picasso.with(App.getInstance()).load(cover).resize(lp.width, lp.height).centerCrop()
                .transform(new FillTransformation(lp.width, lp.height, 0, viewHolder.cover.getResources().getColor(R.color.episode_background)))
                .transform(new ProgressTransformation(viewHolder.cover.getResources().getColor(R.color.episode_watched), watchedRatio))
                .transform(coverTransformation)
                .into(viewHolder.cover, null);
        
        // Not-ingested takes precedence over finished. Both paint the same rounded colour overlay
        // and differ only in the icon.
        if (!episode.isIngested()) {
            viewHolder.overlay.setVisibility(View.VISIBLE);
            viewHolder.overlayIcon.setVisibility(View.VISIBLE);
            Picasso.with(App.getInstance())
                    .load(R.color.episode_watched)
                    .resize(lp.width, lp.height)
                    .transform(coverTransformation)
                    .into(viewHolder.overlay, null);
            viewHolder.overlayIcon.setImageResource(R.drawable.ic_poster_not_here);
        } else if (episode.isWatched_finished()) {
            viewHolder.overlay.setVisibility(View.VISIBLE);
            viewHolder.overlayIcon.setVisibility(View.VISIBLE);
            Picasso.with(App.getInstance())
                    .load(R.color.episode_watched)
                    .resize(lp.width, lp.height)
                    .transform(coverTransformation)
                    .into(viewHolder.overlay, null);
            viewHolder.overlayIcon.setImageResource(R.drawable.ic_poster_overlay_watched);
        } else {
            // Hidden for the remaining episodes, because the row may be recycled from a marked
            // one.
            viewHolder.overlay.setVisibility(View.GONE);
            viewHolder.overlayIcon.setVisibility(View.GONE);
        }

        ((Checkable) rowView).setChecked(episode.getId() == selectedEpisodeId);

        return rowView;
    }


    static class ViewHolder {

        ImageView cover;

        ImageView overlay;

        ImageView overlayIcon;

        TextView title;

        TextView episode;

        /**
         * Injection must come first, since title is only set by it; the typeface is applied
         * afterwards.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
            Utils.applyTypeface(title, Utils.loadTypeface("exljbris-300.otf"));
        }
    }
}
