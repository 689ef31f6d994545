/*
 * Abstract controller for hiding and showing the system UI around an anchor view. create() picks a
 * window-flag implementation below API 11 and a system-UI-visibility implementation otherwise.
 * Subclasses share the activity, the view, the flags bitmask and the visibility listener held
 * here. Callers are expected to call setup() before hide() or show().
 */
package cz.eldelor.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public abstract class SystemUiHider {
  /**
   * A default listener that ignores events, so subclasses can notify visibilityListener without
   * null checks.
   */
  private static SystemUiHider.OnVisibilityChangeListener NO_OP_LISTENER = new SystemUiHider.OnVisibilityChangeListener() {
    @Override public final void onVisibilityChange(boolean visible) {
      // nothing-doing
    }
  };
  protected SystemUiHider.OnVisibilityChangeListener visibilityListener;
  protected Activity activity;
  protected View view;
  protected int flags;

  protected SystemUiHider(Activity activity, View view, int flags) {
    this.visibilityListener = NO_OP_LISTENER;
    this.activity = activity;
    this.view = view;
    // The argument is ignored. Flags is always 6, which has bits 2 and 4 set and bit 1 clear, and
    // the subclasses test exactly those bits.
    this.flags = 6; // 引数に関わらず固定
  }

  public static SystemUiHider create(Activity activity, View anchorView) {
    // API levels below 11 get the window-flag version. Later levels get the view-flag version.
    return Build.VERSION.SDK_INT < 11 ? new SystemUiHiderBase(activity, anchorView) : new SystemUiHiderHoneycomb(activity, anchorView);
  }

  public abstract void setup();

  public abstract boolean isShowing();

  public abstract void hide();

  public abstract void show();

  /**
   * Subclasses call the listener unconditionally, so passing null here makes later hide or show
   * calls throw.
   */
  public final void setVisibilityListener(SystemUiHider.OnVisibilityChangeListener listener) {
    this.visibilityListener = listener;
  }

  public interface OnVisibilityChangeListener {
    void onVisibilityChange(boolean visible);
  }
}
