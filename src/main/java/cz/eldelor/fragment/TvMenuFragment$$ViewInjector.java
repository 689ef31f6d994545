/*
 * Wires the four menu buttons of a TvMenuFragment (watch, EPG, recordings and series) to its click
 * methods. No fields are assigned: each view is looked up only to attach a listener that calls the
 * matching method. findRequiredView fails with the method name when an id is missing, so the
 * layout must contain all four buttons.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class TvMenuFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cz.eldelor.fragment.TvMenuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btnWatch, "method 'onWatchClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.onWatchClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnEPG, "method 'onEpgClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.onEpgClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnRecordings, "method 'onRecordingsClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.onRecordingsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSeries, "method 'onSeriesClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public final void onClick(
          View clicked
        ) {
          target.onSeriesClick();
        }
      });
  }

  /**
   * Empty because inject binds no fields; the listeners stay on the views.
   */
  public static void reset(cz.eldelor.fragment.TvMenuFragment target) {
  }
}
