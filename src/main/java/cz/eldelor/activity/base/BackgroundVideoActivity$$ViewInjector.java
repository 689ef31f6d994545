/*
 * Binds activityRoot from the layout for BackgroundVideoActivity through ButterKnife and clears it
 * again on reset.
 */
package cz.eldelor.activity.base;

import android.widget.FrameLayout;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class BackgroundVideoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final BackgroundVideoActivity target, Object source) {
    // The quoted name is only used in the error for a missing view.
    target.activityRoot = (FrameLayout) finder.findRequiredView(source, R.id.activity_root, "field 'mActivityRoot'");
  }

  public static void reset(BackgroundVideoActivity target) {
    target.activityRoot = null;
  }
}
