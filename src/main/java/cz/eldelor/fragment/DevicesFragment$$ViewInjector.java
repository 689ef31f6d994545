/*
 * Binds the loading view and the recycler view of the devices layout to DevicesFragment fields by
 * id, failing through findRequiredView if either is missing; reset nulls both fields again.
 */
package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

public class DevicesFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, DevicesFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loadingView, "field 'loadingView'");
    target.loadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
  }

  public static void reset(DevicesFragment target) {
    target.loadingView = null;
    target.recyclerView = null;
  }
}
