/*
 * Binds the three views of a time-axis cell to EpgTimeAxisRecyclerAdapter.ViewHolder fields: the
 * leading spacer, the time label and the trailing spacer. findRequiredView fails if any id is
 * missing, and reset clears all three references.
 */
package cz.eldelor.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

// Generated code from Butter Knife. Do not modify!
public class EpgTimeAxisRecyclerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EpgTimeAxisRecyclerAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.padding_before, "field 'paddingViewBefore'");
    target.paddingViewBefore = view;

    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) view;

    view = finder.findRequiredView(source, R.id.padding_after, "field 'paddingViewAfter'");
    target.paddingViewAfter = view;
  }

  public static void reset(EpgTimeAxisRecyclerAdapter.ViewHolder target) {
    target.paddingViewBefore = null;
    target.time = null;
    target.paddingViewAfter = null;
  }
}
