package cz.eldelor.fragment;

import android.support.v7.appcompat.R;
import android.view.View;

import butterknife.ButterKnife;

public class HomeInfoFragment$$ViewInjector {
  /**
   * All seven views are required, so a layout missing any of these ids throws here. The time view
   * comes from the appcompat R class; the others use numeric ids.
   */
  public static void inject(ButterKnife.Finder finder, cz.eldelor.fragment.HomeInfoFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.timeView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624115, "field 'mDate'");
    target.dateView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624148, "field 'mNameDay'");
    target.nameDayView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624149, "field 'mTemp'");
    target.tempView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624151, "field 'mLocation'");
    target.locationView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131624071, "field 'mLoadingView'");
    target.loadingView = (cz.eldelor.ui.LoadingView) view;
    view = finder.findRequiredView(source, 2131624150, "field 'mWeatherIcon'");
    target.weatherIconView = (android.widget.ImageView) view;
  }

  /**
   * Clears every field that inject set, so none of them keeps a view.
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
