/*
 * Wires the five menu entries of a MenuFragment. Each entry view gets a click listener that passes
 * the clicked view to onMenuItemClick, and the same views are gathered into the menuItems list;
 * reset drops that list.
 */
package cz.eldelor.fragment;

import android.view.View;

import butterknife.ButterKnife;

import cz.eldelor.R;

public class MenuFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MenuFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, with the quoted text in its message.
    view = finder.findRequiredView(source, R.id.home, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        // Passing p0 lets onMenuItemClick tell the entries apart by view id, since all five share
        // one handler.
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_tv, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_cinema, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_shop, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.home_settings, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    // The list order home, tv, cinema, shop, settings is the order that setActivatedPosition and
    // setItemsEnabled walk; each view is looked up again here.
    target.menuItems = ButterKnife.Finder.listOf(
        finder.findRequiredView(source, R.id.home, "mItems"),
        finder.findRequiredView(source, R.id.home_tv, "mItems"),
        finder.findRequiredView(source, R.id.home_cinema, "mItems"),
        finder.findRequiredView(source, R.id.home_shop, "mItems"),
        finder.findRequiredView(source, R.id.home_settings, "mItems")
    );
  }

  public static void reset(MenuFragment target) {
    target.menuItems = null;
  }
}
