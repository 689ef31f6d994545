package cz.eldelor.activity.base;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cz.eldelor.R;
import cz.eldelor.util.SystemUiHider;

/**
 * Fullscreen screen with a frame for content and a relative layout for controls. The system UI
 * hides itself after a delay.
 */
public abstract class FullscreenActivity extends BaseActivity {

    /**
     * A {@link SystemUiHider} instance to control and hide the system UI.
     */
    private SystemUiHider systemUiHider;
    /**
     * Handler which will hide controls after a while.
     */
    Handler hideHandler = new Handler();

    protected boolean useActionBar() {
        return true;
    }

    protected boolean shouldAutoHide() {
        return true;
    }

    protected boolean isToggleOnClick() {
        return true;
    }

    protected int getAutoHideDelay() {
        // Delay in milliseconds. Returning -1 skips the initial auto-hide scheduled in
        // onPostCreate.
        return 3000;
    }

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (shouldAutoHide()) {
                // Touches push the hide back by a fixed 3000 ms, independent of getAutoHideDelay.
                // Returning false lets the control still handle the touch.
                scheduleHide(3000);
            }
            return false;
        }
    };

    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            systemUiHider.hide();
        }
    };

    /**
     * Schedules a call to hide(), delayed by a given amount of time (in milliseconds).
     * @see #cancelScheduledHide()
     */
    protected final void scheduleHide(int millis) {
        // The pending hide is cancelled first, so at most one hide is queued and each call
        // restarts the countdown.
        cancelScheduledHide();
        hideHandler.postDelayed(hideRunnable, millis);
    }

    /**
     * Cancel any scheduled calls to hide()
     * @see #scheduleHide(int)
     */
    protected final void cancelScheduledHide() {
        hideHandler.removeCallbacks(hideRunnable);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fullscreen_activity;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Show the UI controls and hide them again after the auto-hide delay.
        systemUiHider.hide();
        systemUiHider.show();
        if (getAutoHideDelay() != -1) {
            scheduleHide(getAutoHideDelay());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!useActionBar()) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        }

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_fullscreen_layout_frame);
        final RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.activity_fullscreen_layout_relative);

        // Both init hooks run before the touch listeners are attached, so clickable controls they
        // set up are covered too.
        initFrameLayout(frameLayout);
        initRelativeLayout(relativeLayout);

        // Set up an instance of SystemUiHider to control the system UI for this activity.
        systemUiHider = SystemUiHider.create(this, frameLayout);
        systemUiHider.setup();
        systemUiHider.setVisibilityListener(new SystemUiHider.OnVisibilityChangeListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
            @Override
            public final void onVisibilityChange(boolean visible) {
                FullscreenActivity.this.onSystemUiVisibilityChanged(visible);

                if (getSupportActionBar() != null) {
                    // While the system UI is visible, provide the Android action bar.
                    if (useActionBar() && visible) {
                        getSupportActionBar().show();
                    } else {
                        getSupportActionBar().hide();
                    }
                }

                if (visible && shouldAutoHide()) {
                    // Schedule a hide().
                    scheduleHide(3000);
                }
            }
        });

        // Set up the user interaction to manually show or hide the system UI.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With toggling disabled, a click can only show the system UI, never hide it.
                if (!isToggleOnClick()) {
                    systemUiHider.show();
                } else if (systemUiHider.isShowing()) {
                    systemUiHider.hide();
                } else {
                    systemUiHider.show();
                }
            }
        });

        // Set TouchListeners to all clickable controls to delay hiding the system UI
        setTouchListenerRecursive(relativeLayout, touchListener);
    }

    protected abstract void initFrameLayout(FrameLayout frameLayout);

    public abstract void initRelativeLayout(RelativeLayout relativeLayout);

    /**
     * Setup touch listeners on the passed view and all children if it's a ViewGroup
     */
    private void setTouchListenerRecursive(View view, View.OnTouchListener touchListener) {
        // Only clickable or focusable views get the listener, replacing any they had. Every
        // ViewGroup is still searched for such children.
        if (view.isClickable() || view.isFocusable()) {
            view.setOnTouchListener(touchListener);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setTouchListenerRecursive(((ViewGroup) view).getChildAt(i), touchListener);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Choosing a menu item counts as interaction. The null arguments are never read by
        // touchListener.
        touchListener.onTouch(null, null);
        return super.onOptionsItemSelected(item);
    }

    /**
     *
     * @param visible true if the system ui is visible
     */
    protected abstract void onSystemUiVisibilityChanged(boolean visible);
}
