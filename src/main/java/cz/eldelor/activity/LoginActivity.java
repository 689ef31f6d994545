/*
 * Hosts the authentication fragment and returns the login outcome as the activity result, locking
 * the age restriction after a successful login. On Lollipop and later, a global layout listener
 * keeps the content padded by the part of the display below the visible window frame; onDestroy
 * removes it under the same version check.
 */
package cz.eldelor.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import cz.eldelor.App;
import cz.eldelor.activity.base.BaseActivity;
import cz.eldelor.fragment.AuthFragment;

import org.videolan.libvlc.LibVlcUtil;

/**
 * Simple activity holding login fragment.
 */
public class LoginActivity extends BaseActivity {

    View contentView;
    View decorView;

    @Override
    public final void requireLogin() {
        // Do nothing, this is the activity for authentication
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Added only on a fresh start, since a recreated activity gets the fragment back from the
        // fragment manager.
        if (savedInstanceState == null && getCurrentFragment() == null) {
            // Add login fragment
            getSupportFragmentManager().beginTransaction().add(getFragmentContainerId(), new AuthFragment()).commit();
        }

        if (LibVlcUtil.isLolliPopOrLater()) {
            decorView = getWindow().getDecorView();
            contentView = findViewById(android.R.id.content);

            decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDestroy() {
        if (LibVlcUtil.isLolliPopOrLater()) {
            // Same version check as in onCreate, because the listener is registered only there.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroy();
    }

    @Override
    public final void onLoginSuccess() {
        setResult(RESULT_OK);
        App.getInstance().setAgeRestrictionLocked(true);
        finish();
    }

    @Override
    public final void onLoginFailed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // Pads the content by the part of the screen hidden below the visible window frame
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            // A 1920 px tall display whose visible frame ends at 1320 gives 600 px of bottom
            // padding; padding is changed only when it differs from the current value.
            int diff = decorView.getContext().getResources().getDisplayMetrics().heightPixels - r.bottom;
            if (diff != 0) {
                if (contentView.getPaddingBottom() != diff) {
                    contentView.setPadding(0, 0, 0, diff);
                }
            } else {
                if (contentView.getPaddingBottom() != 0) {
                    contentView.setPadding(0, 0, 0, 0);
                }
            }
        }
    };
}
