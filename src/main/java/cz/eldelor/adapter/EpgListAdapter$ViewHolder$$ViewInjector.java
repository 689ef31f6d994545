/*
 * Fills an EpgListAdapter.ViewHolder from a programme row through findRequiredView, casting the
 * title view to DrawableCheckedTextView and the time view to TextView.
 */
package cz.eldelor.adapter;

import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.widget.DrawableCheckedTextView;

/**
 * Looks up title and time in the row. reset nulls both.
 */
public class EpgListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.adapter.EpgListAdapter.ViewHolder target, Object source) {
    target.title = (DrawableCheckedTextView) finder.findRequiredView(source, R.id.title, "field 'title'");
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
  }

  public static void reset(cz.eldelor.adapter.EpgListAdapter.ViewHolder target) {
    target.title = null;
    target.time = null;
  }
}
