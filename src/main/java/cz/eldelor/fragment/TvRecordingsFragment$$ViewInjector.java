/*
 * Binds the four views of a TvRecordingsFragment: the recycler grid, the loading view, the
 * capacity text and the empty text. No click handlers are set, and reset nulls the same four
 * fields.
 */
package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

public class TvRecordingsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.TvRecordingsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rv, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'mLoadingView'");
    target.mLoadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.availableCapacity, "field 'availableCapacity'");
    target.availableCapacity = (TextView) view;
    view = finder.findRequiredView(source, R.id.emptyText, "field 'emptyText'");
    target.emptyText = (TextView) view;
  }

  public static void reset(cz.eldelor.fragment.TvRecordingsFragment target) {
    target.mRecyclerView = null;
    target.mLoadingView = null;
    target.availableCapacity = null;
    target.emptyText = null;
  }
}
