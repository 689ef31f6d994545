/*
 * Binds the DrawableTextView with id title to EpgRowRecyclerAdapter.ViewHolder.title, and fails
 * when that view is missing. reset sets the field back to null.
 */
package cz.eldelor.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.widget.DrawableTextView;

import cz.eldelor.R;

// Generated code from Butter Knife. Do not modify!
public class EpgRowRecyclerAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EpgRowRecyclerAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (DrawableTextView) view;
  }

  public static void reset(EpgRowRecyclerAdapter.ViewHolder target) {
    target.title = null;
  }
}
