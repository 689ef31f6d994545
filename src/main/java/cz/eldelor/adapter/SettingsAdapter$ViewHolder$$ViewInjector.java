/*
 * Binds the icon image and the title text of a settings row to SettingsAdapter.ViewHolder.
 * findRequiredView fails when an id is missing, and reset drops both references.
 */
package cz.eldelor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cz.eldelor.R;

// Generated code from Butter Knife. Do not modify!
public class SettingsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SettingsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cover, "field 'cover'");
    target.cover = (ImageView) view;

    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
  }

  public static void reset(SettingsAdapter.ViewHolder target) {
    target.cover = null;
    target.title = null;
  }
}
