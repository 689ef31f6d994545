/*
 * Binds five home-screen views into HomeMainFragment's fields and clears them all to null in
 * reset. Three belong to the watching row: its container, RecyclerView and loading view. Two
 * belong to the recommended row: its RecyclerView and loading view. Each lookup is required, so a
 * missing id fails injection. watchingContainer is kept as a plain View, since the shown code only
 * changes its visibility.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class HomeMainFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, cz.eldelor.fragment.HomeMainFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.watching, "field 'mWatching'");
    target.watchingContainer = view;
    view = finder.findRequiredView(source, R.id.watching_recycler, "field 'mWatchingView'");
    target.watchingView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.watching_loading_view, "field 'mWatchingLoadingView'");
    target.watchingLoadingView = (cz.eldelor.ui.LoadingView) view;
    view = finder.findRequiredView(source, R.id.recommended_recycler, "field 'mRecommendedView'");
    target.recommendedView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.recommended_loading_view, "field 'mRecommendedLoadingView'");
    target.recommendedLoadingView = (cz.eldelor.ui.LoadingView) view;
  }

  public static void reset(HomeMainFragment target) {
    target.watchingContainer = null;
    target.watchingView = null;
    target.watchingLoadingView = null;
    target.recommendedView = null;
    target.recommendedLoadingView = null;
  }
}
