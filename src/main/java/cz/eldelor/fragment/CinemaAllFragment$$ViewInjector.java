/*
 * Binds CinemaAllFragment's mRecyclerView to the view with id recycler_vods and mLoadingView to
 * the view with id loading, both looked up in source. reset nulls both fields so the fragment
 * drops its views on teardown.
 */
package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

// Generated code from Butter Knife. Do not modify!
public class CinemaAllFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CinemaAllFragment target,
      Object source) {
    target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.recycler_vods,
        "field 'mRecyclerView'");
    target.mLoadingView = (LoadingView) finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
  }

  public static void reset(CinemaAllFragment target) {
    target.mRecyclerView = null;
    target.mLoadingView = null;
  }
}
