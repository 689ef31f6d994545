package cz.eldelor.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.ui.EpgRecyclerView;
import cz.eldelor.widget.TimeOverlayView;

/**
 * Binds EpgFragment's content, progress, time axis, date, channel rows and time overlay by id.
 * reset must null the same seven fields that inject sets.
 */
public class EpgFragment$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final cz.eldelor.fragment.EpgFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624055, "field 'mContent'");
    target.content = (RelativeLayout) view;
    view = finder.findRequiredView(source, 2131624086, "field 'mProgress'");
    target.progress = (RelativeLayout) view;
    view = finder.findRequiredView(source, 2131624116, "field 'mTimeAxis'");
    target.timeAxis = (EpgRecyclerView) view;
    view = finder.findRequiredView(source, 2131624115, "field 'mDate'");
    target.date = (TextView) view;
    view = finder.findRequiredView(source, 2131624118, "field 'mChannelRowsContainer'");
    target.channelRowsContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131624117, "field 'mChannelRowsScrollView'");
    target.channelRowsScrollView = (ScrollView) view;
    view = finder.findRequiredView(source, 2131624119, "field 'timeOverlayView'");
    target.timeOverlayView = (TimeOverlayView) view;
  }

  public static void reset(cz.eldelor.fragment.EpgFragment target) {
    target.content = null;
    target.progress = null;
    target.timeAxis = null;
    target.date = null;
    target.channelRowsContainer = null;
    target.channelRowsScrollView = null;
    target.timeOverlayView = null;
  }
}
