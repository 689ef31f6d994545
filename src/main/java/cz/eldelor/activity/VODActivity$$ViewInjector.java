/*
 * Binds and clears the VODActivity view fields through ButterKnife. It calls the VideoActivity
 * injector first so the inherited views are handled too.
 */
package cz.eldelor.activity;

import android.widget.ImageView;

import butterknife.ButterKnife;

import cz.eldelor.R;
import cz.eldelor.activity.base.VideoActivity$$ViewInjector;

public class VODActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VODActivity target, Object source) {
    VideoActivity$$ViewInjector.inject(finder, target, source);

    // findRequiredView fails with the quoted field description if the layout lacks the id.
    target.btnLive = (ImageView) finder.findRequiredView(source, R.id.controlLiveTV, "field 'btnLive'");
    target.btnRec = (ImageView) finder.findRequiredView(source, R.id.controlRecords, "field 'btnRec'");
  }

  public static void reset(VODActivity target) {
    VideoActivity$$ViewInjector.reset(target);

    target.btnLive = null;
    target.btnRec = null;
  }
}
