/*
 * Binds the list, loading view, channel logo and date text of EpgListFragment from the given
 * source, requiring each view by its id; reset clears the same four fields.
 */
package cz.eldelor.fragment;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class EpgListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.EpgListFragment target, Object source) {
    target.listView = (android.widget.ListView) finder.findRequiredView(source, android.R.id.list, "field 'mList'");
    target.loadingView = (cz.eldelor.ui.LoadingView) finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.channelLogo = (android.widget.ImageView) finder.findRequiredView(source, R.id.channel_logo, "field 'mChannelLogo'");
    target.dateText = (android.widget.TextView) finder.findRequiredView(source, R.id.date, "field 'mDate'");
  }

  /**
   * Nulls every field that inject sets, so the fragment holds no views afterwards.
   */
  public static void reset(cz.eldelor.fragment.EpgListFragment target) {
    target.listView = null;
    target.loadingView = null;
    target.channelLogo = null;
    target.dateText = null;
  }
}
