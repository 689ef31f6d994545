/*
 * Binds the list, loading view, channel logo and title text of EpisodeListFragment from the given
 * source, requiring each view by its id; reset nulls the same four fields, so the fragment holds
 * no views afterwards.
 */
package cz.eldelor.fragment;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class EpisodeListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.EpisodeListFragment target, Object source) {
    target.listView = (android.widget.ListView) finder.findRequiredView(source, android.R.id.list, "field 'mList'");
    target.loadingView = (cz.eldelor.ui.LoadingView) finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.channelLogo = (android.widget.ImageView) finder.findRequiredView(source, R.id.channel_logo, "field 'mChannelLogo'");
    target.titleText = (android.widget.TextView) finder.findRequiredView(source, R.id.name, "field 'mName'");
  }

  public static void reset(cz.eldelor.fragment.EpisodeListFragment target) {
    target.listView = null;
    target.loadingView = null;
    target.channelLogo = null;
    target.titleText = null;
  }
}
