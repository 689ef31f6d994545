package cz.eldelor.fragment;

import android.support.v7.appcompat.R;
import android.view.View;

import butterknife.ButterKnife;

/**
 * Binds all five menu entries to the same click handler and collects them into menuItems.
 */
public class MenuFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MenuFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, 2131624161, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, 2131624162, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, 2131624163, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    view = finder.findRequiredView(source, 2131624164, "method 'onMenuItemClick'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onMenuItemClick(p0);
      }
    });
    // setActivatedPosition and setItemsEnabled go only over this list. An entry that is clickable
    // but left out here would never be highlighted or disabled.
    target.menuItems = ButterKnife.Finder.listOf(
        finder.findRequiredView(source, R.id.home, "mItems"),
        finder.findRequiredView(source, 2131624161, "mItems"),
        finder.findRequiredView(source, 2131624162, "mItems"),
        finder.findRequiredView(source, 2131624163, "mItems"),
        finder.findRequiredView(source, 2131624164, "mItems")
    );
  }

  /**
   * Only the list is dropped. The click listeners remain on the views.
   */
  public static void reset(MenuFragment target) {
    target.menuItems = null;
  }
}
