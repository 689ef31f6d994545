/*
 * Binds EpgFragment's seven views (content and progress layouts, time axis, date, channel rows
 * container and its scroll view, and time overlay) from the source with findRequiredView, and
 * reset nulls the same fields. No listeners are set here, so reset has only the references to
 * drop.
 */
package cz.eldelor.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.ui.EpgRecyclerView;
import cz.eldelor.widget.TimeOverlayView;

public class EpgFragment$$ViewInjector {
  /**
   * Every id has to exist in the source. A missing one makes findRequiredView fail, and the fields
   * after it are not bound.
   */
  public static void inject(final ButterKnife.Finder finder, final cz.eldelor.fragment.EpgFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.content = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.epg_progress, "field 'mProgress'");
    target.progress = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.epg_time_axis, "field 'mTimeAxis'");
    target.timeAxis = (EpgRecyclerView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.date = (TextView) view;
    view = finder.findRequiredView(source, R.id.epg_rows, "field 'mChannelRowsContainer'");
    target.channelRowsContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.epg_scroll, "field 'mChannelRowsScrollView'");
    target.channelRowsScrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.time_overlay, "field 'timeOverlayView'");
    target.timeOverlayView = (TimeOverlayView) view;
  }

  /**
   * Clears the fields in the same order inject bound them; the views themselves are not changed.
   */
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
