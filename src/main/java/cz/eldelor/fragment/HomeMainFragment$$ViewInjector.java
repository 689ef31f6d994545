package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

public class HomeMainFragment$$ViewInjector {
  /**
   * All five views are required, so missing ids throw. The watching container is kept as a plain
   * View because only its visibility changes.
   */
  public static void inject(ButterKnife.Finder finder, cz.eldelor.fragment.HomeMainFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624142, "field 'mWatching'");
    target.watchingContainer = view;
    view = finder.findRequiredView(source, 2131624144, "field 'mWatchingView'");
    target.watchingView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, 2131624143, "field 'mWatchingLoadingView'");
    target.watchingLoadingView = (cz.eldelor.ui.LoadingView) view;
    view = finder.findRequiredView(source, 2131624147, "field 'mRecommendedView'");
    target.recommendedView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, 2131624146, "field 'mRecommendedLoadingView'");
    target.recommendedLoadingView = (cz.eldelor.ui.LoadingView) view;
  }

  /**
   * Clears only the bound views. Adapters and lists are left untouched.
   */
  public static void reset(HomeMainFragment target) {
    target.watchingContainer = null;
    target.watchingView = null;
    target.watchingLoadingView = null;
    target.recommendedView = null;
    target.recommendedLoadingView = null;
  }
}
