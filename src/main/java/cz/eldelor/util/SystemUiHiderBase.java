/*
 * Hides and shows the system UI through window flags. setup() extends the layout over the whole
 * screen, and hide() and show() toggle FLAG_FULLSCREEN. Each of hide() and show() notifies the
 * listener and records the state in a local field, which isShowing() reports.
 */
package cz.eldelor.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * ver. 11未満用
 */
public class SystemUiHiderBase extends SystemUiHider {
  /**
   * Starts true and is changed only by hide() and show().
   */
  private boolean visible;

  protected SystemUiHiderBase(Activity activity, View anchorView) {
    super(activity, anchorView, 6);
    this.visible = true;
  }

  @Override public void setup() {
    // レイアウトを画面全体に広げる
    if ((this.flags & 1) == 0) {
      this.activity.getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
      );
    }
  }

  @Override public boolean isShowing() {
    return this.visible;
  }

  @Override public void hide() {
    // フルスクリーンにする
    if ((this.flags & 2) != 0) {
      // Bit 2 is always set in flags, so fullscreen is applied on every hide.
      this.activity.getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN
      );
    }

    // 隠す
    this.visibilityListener.onVisibilityChange(false);
    this.visible = false;
  }

  @Override public void show() {
    // フルスクリーン解除
    if ((this.flags & 2) != 0) {
      // A mask of FLAG_FULLSCREEN with a value of 0 clears only that flag.
      this.activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 見せる
    this.visibilityListener.onVisibilityChange(true);
    this.visible = true;
  }
}
