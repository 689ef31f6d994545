/*
 * Binds ChannelOrderFragment's recycler and loadingView fields to the views with ids recycler and
 * loading found in source. reset sets both fields back to null so the fragment keeps no view
 * references.
 */
package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

// Generated code from Butter Knife. Do not modify!
public class ChannelOrderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChannelOrderFragment target,
      Object source) {
    target.recycler = (RecyclerView) finder.findRequiredView(source, R.id.recycler, "field 'recycler'");
    target.loadingView = (LoadingView) finder.findRequiredView(source, R.id.loading, "field 'loadingView'");
  }

  public static void reset(ChannelOrderFragment target) {
    target.recycler = null;
    target.loadingView = null;
  }
}
