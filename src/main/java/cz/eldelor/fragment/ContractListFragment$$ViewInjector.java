/*
 * Binds ContractListFragment's list, found by the platform id android.R.id.list, and its loading
 * view to the fragment's fields; reset nulls both so the fragment keeps no view references.
 */
package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

public class ContractListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.ContractListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.loadingView = (LoadingView) view;
  }

  public static void reset(cz.eldelor.fragment.ContractListFragment target) {
    target.recyclerView = null;
    target.loadingView = null;
  }
}
