/*
 * Binds the five views of an episode row to EpisodeListAdapter.ViewHolder: the cover image, the
 * overlay image drawn over it, the overlay icon, the title and the episode subtitle. Each id is
 * required, so a layout without one fails at injection. reset sets all five fields back to null.
 */
package cz.eldelor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

// Generated code from Butter Knife. Do not modify!
public class EpisodeListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EpisodeListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = (ImageView) view;

    view = finder.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.overlay = (ImageView) view;

    view = finder.findRequiredView(source, R.id.overlay_icon, "field 'overlayIcon'");
    target.overlayIcon = (ImageView) view;

    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;

    view = finder.findRequiredView(source, R.id.episode, "field 'episode'");
    target.episode = (TextView) view;
  }

  public static void reset(EpisodeListAdapter.ViewHolder target) {
    target.cover = null;
    target.overlay = null;
    target.overlayIcon = null;
    target.title = null;
    target.episode = null;
  }
}
