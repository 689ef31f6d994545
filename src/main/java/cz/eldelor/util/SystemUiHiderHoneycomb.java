/*
 * Hides and shows the system UI by setting system UI visibility flags on the anchor view. hide()
 * and show() only request flags. The actual state is tracked by the callback that setup()
 * registers, which updates uiVisible and notifies the listener. Without setup(), isShowing() stays
 * true and the listener is never called. Below API 16 the callback also hides or shows the action
 * bar and toggles window fullscreen by hand.
 */
package cz.eldelor.util;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SystemUiHiderHoneycomb extends SystemUiHiderBase {
  private boolean uiVisible;
  /**
   * The system reports the current visibility bits here. Any bit of visibilityMask (low profile or
   * hidden navigation) counts as hidden.
   */
  private View.OnSystemUiVisibilityChangeListener systemUiListener = new View.OnSystemUiVisibilityChangeListener() {
    @Override
    public void onSystemUiVisibilityChange(int vis) {
      if ((visibilityMask & vis) != 0) {
        if (Build.VERSION.SDK_INT < 16) { // flagがないバージョンは手動で隠す
          ActionBar actionBar = activity.getActionBar();
          if (actionBar != null) {
            actionBar.hide();
          }

          // ウィンドウもフルスクリーンにする
          activity.getWindow().setFlags(
              WindowManager.LayoutParams.FLAG_FULLSCREEN,
              WindowManager.LayoutParams.FLAG_FULLSCREEN
          );
        }

        // リスナーに通知
        visibilityListener.onVisibilityChange(false);

        // 状態を保存
        uiVisible = false;
      } else { // 見せる場合
        // When the bars return, the layout-only flag set is reapplied. This keeps the content laid
        // out behind the bars while the low-profile and hiding bits are removed.
        view.setSystemUiVisibility(hideFlags);

        if (Build.VERSION.SDK_INT < 16) { // flagがないバージョンは手動で表示
          ActionBar actionBar = activity.getActionBar();
          if (actionBar != null) {
            actionBar.show();
          }
          activity.getWindow().setFlags(
              0,
              WindowManager.LayoutParams.FLAG_FULLSCREEN
          );
        }

        // リスナーに通知
        visibilityListener.onVisibilityChange(true);

        // 状態を保存
        uiVisible = true;
      }
    }
  };
  private int hideFlags;
  private int showFlags;
  private int visibilityMask;

  protected SystemUiHiderHoneycomb(Activity activity, View anchorView) {
    super(activity, anchorView);
    this.uiVisible = true;
    // With flags fixed at 6, the mask ends up as LOW_PROFILE | HIDE_NAVIGATION.
    this.visibilityMask = View.SYSTEM_UI_FLAG_LOW_PROFILE; // 非表示判定用マスク

    this.showFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
    this.hideFlags = 0;

    // Bit 2 is always set, so the layout-fullscreen and stable bits are always added.
    if ((this.flags & 2) != 0) {
      this.hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      this.showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }

    // Because 6 & 6 is nonzero, navigation bits are always added. hideFlags ends as the three
    // layout bits, and showFlags also carries LOW_PROFILE, FULLSCREEN and HIDE_NAVIGATION.
    if ((this.flags & 6) != 0) {
      this.hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      this.showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      this.visibilityMask |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
  }

  @Override
  public final void setup() {
    // システムUIの表示変化を監視
    this.view.setOnSystemUiVisibilityChangeListener(this.systemUiListener);
  }

  @Override
  public final boolean isShowing() {
    // Reflects only the last system callback. It is true before any callback arrives.
    return this.uiVisible;
  }

  @Override
  public final void hide() {
    // hide() applies the set held in showFlags, which contains the bits that actually hide the
    // bars.
    this.view.setSystemUiVisibility(this.showFlags);
  }

  @Override
  public final void show() {
    // show() applies the layout-only set held in hideFlags, which lets the bars reappear.
    this.view.setSystemUiVisibility(this.hideFlags);
  }
}
