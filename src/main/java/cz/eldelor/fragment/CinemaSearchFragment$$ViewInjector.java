/*
 * Binds the four views of a CinemaSearchFragment layout to its fields by resource id and clears
 * them again. inject looks up each required view in source through the finder and casts it to the
 * field's type. reset nulls every field so the fragment keeps no view references after its view is
 * gone.
 */
package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.LoadingView;

public class CinemaSearchFragment$$ViewInjector {
  /**
   * Each cast assumes the view with that id has the field's type; a mismatch fails with
   * ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.CinemaSearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_vods, "field 'mRecyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.loadingView = (LoadingView) view;
    view = finder.findRequiredView(source, R.id.cinema_search, "field 'mSearch'");
    target.searchField = (EditText) view;
    view = finder.findRequiredView(source, R.id.genre_filter, "field 'mFilter'");
    target.filterSpinner = (Spinner) view;
  }

  public static void reset(cz.eldelor.fragment.CinemaSearchFragment target) {
    target.recyclerView = null;
    target.loadingView = null;
    target.searchField = null;
    target.filterSpinner = null;
  }
}
