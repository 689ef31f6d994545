package cz.eldelor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.zhanghai.android.materialprogressbar.R;

// Generated code from Butter Knife. Do not modify!
public class EpisodeListAdapter$ViewHolder$$ViewInjector {
  /**
   * Binds the five views of the episode row. Each cast requires the view with that id to be of the
   * declared type.
   */
  public static void inject(ButterKnife.Finder finder, final EpisodeListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624189, "field 'cover'");
    target.cover = (ImageView) view;

    view = finder.findRequiredView(source, 2131624205, "field 'overlay'");
    target.overlay = (ImageView) view;

    view = finder.findRequiredView(source, 2131624206, "field 'overlayIcon'");
    target.overlayIcon = (ImageView) view;

    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;

    view = finder.findRequiredView(source, 2131624207, "field 'episode'");
    target.episode = (TextView) view;
  }

  /**
   * Clears every reference set by inject.
   */
  public static void reset(EpisodeListAdapter.ViewHolder target) {
    target.cover = null;
    target.overlay = null;
    target.overlayIcon = null;
    target.title = null;
    target.episode = null;
  }
}
