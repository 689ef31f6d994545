package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;

import cz.eldelor.ui.LoadingView;

/**
 * Assigns the four views to the fragment's fields. reset nulls them, so the retained fragment
 * keeps no views after its view goes away.
 */
public class CinemaSearchFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.CinemaSearchFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624093, "field 'mRecyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, 2131624071, "field 'mLoadingView'");
    target.loadingView = (LoadingView) view;
    view = finder.findRequiredView(source, 2131624097, "field 'mSearch'");
    target.searchField = (EditText) view;
    view = finder.findRequiredView(source, 2131624098, "field 'mFilter'");
    target.filterSpinner = (Spinner) view;
  }

  public static void reset(cz.eldelor.fragment.CinemaSearchFragment target) {
    target.recyclerView = null;
    target.loadingView = null;
    target.searchField = null;
    target.filterSpinner = null;
  }
}
