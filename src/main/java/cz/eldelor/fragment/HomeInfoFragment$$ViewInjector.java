/*
 * Looks up seven info-panel views by id and stores them, cast to each field's type, in
 * HomeInfoFragment's package-private fields. reset sets all seven back to null. Every lookup is
 * required, so a layout missing any of these ids fails at inject time. The quoted strings only
 * label the binding in that failure and differ from the field names actually assigned.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class HomeInfoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, cz.eldelor.fragment.HomeInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.timeView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.dateView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.name_day, "field 'mNameDay'");
    target.nameDayView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.temperature, "field 'mTemp'");
    target.tempView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.location, "field 'mLocation'");
    target.locationView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.loadingView = (cz.eldelor.ui.LoadingView) view;
    view = finder.findRequiredView(source, R.id.weather_icon, "field 'mWeatherIcon'");
    target.weatherIconView = (android.widget.ImageView) view;
  }

  /**
   * After reset, updateViews must not run until inject binds the views again, since it
   * dereferences every one of these fields.
   */
  public static void reset(HomeInfoFragment target) {
    target.timeView = null;
    target.dateView = null;
    target.nameDayView = null;
    target.tempView = null;
    target.locationView = null;
    target.loadingView = null;
    target.weatherIconView = null;
  }
}
