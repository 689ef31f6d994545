/*
 * Binds a channel row holder's program recycler, channel logo and logo container from the row
 * view, and reset nulls the same three fields.
 */
package cz.eldelor.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.EpgRecyclerView;

public class EpgFragment$RowViewHolder$$ViewInjector {
  /**
   * All three lookups are required, so a row layout without any of these ids fails here instead of
   * leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.EpgFragment.RowViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler, "field 'recycler'");
    target.recycler = (EpgRecyclerView) view;
    view = finder.findRequiredView(source, R.id.channel_logo, "field 'channelLogo'");
    target.channelLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.channel_logo_container, "field 'channelLogoContainer'");
    target.channelLogoContainer = (RelativeLayout) view;
  }

  public static void reset(cz.eldelor.fragment.EpgFragment.RowViewHolder target) {
    target.recycler = null;
    target.channelLogo = null;
    target.channelLogoContainer = null;
  }
}
