/*
 * An error panel that inflates its own layout and exposes its icon, message, retry button and
 * fade-in animation for callers to use. It starts hidden and consumes every touch it receives.
 * hide(animate) removes it, with an optional fade-out.
 */
package cz.eldelor.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.eldelor.R;

public class GlobalErrorView extends RelativeLayout {

    public ImageView iconView;
    public TextView messageView;
    public Button retryButton;
    public Animation showAnimation;
    private Animation hideAnimation;

    public GlobalErrorView(Context context) {
        super(context);

        inflate(getContext(), R.layout.tvprofile_error, this);

        iconView = (ImageView) findViewById(R.id.errorIcon);
        messageView = (TextView) findViewById(R.id.errorMessage);
        retryButton = (Button) findViewById(R.id.retryButton);

        // Both animations are loaded once per view and reused each time the panel changes
        // visibility.
        hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);

        // prevent the touch events from going to the underlying views
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // by default, make the errorView hidden
        setVisibility(GONE);
    }

    public final boolean isErrorVisible() {
        return getVisibility() == VISIBLE;
    }

    public final void hide(boolean animate) {
        // Nothing happens unless the panel is VISIBLE, so the fade-out never plays on a panel that
        // is already gone or invisible.
        if (isErrorVisible()) {
            if (animate) {
                startAnimation(hideAnimation);

            }
            setVisibility(GONE);
        }
    }

}
