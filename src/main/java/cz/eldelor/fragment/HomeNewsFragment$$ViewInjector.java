/*
 * Binds the news ticker's date and title text views into HomeNewsFragment and clears both in
 * reset. Both ids are required, so a layout lacking either fails injection.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class HomeNewsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, cz.eldelor.fragment.HomeNewsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.dateView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.titleView = (android.widget.TextView) view;
  }

  public static void reset(HomeNewsFragment target) {
    target.dateView = null;
    target.titleView = null;
  }
}
