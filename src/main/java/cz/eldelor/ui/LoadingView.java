package cz.eldelor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.eldelor.R;

/**
 * Wraps content with three states: LOADING shows a spinner, NORMAL shows the content, EMPTY shows
 * the message text (found by its id R.id.loading_message; callers set the text).
 */
public class LoadingView extends FrameLayout {

    public enum State {
        LOADING, NORMAL, EMPTY
    }

    private LinearLayout indicator;
    private ProgressBar progress;
    private TextView message;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Builds the spinner and the message; setState does it too when it is not done yet. */
    public void prepare() {
        if (indicator != null) {
            return;
        }
        indicator = new LinearLayout(getContext());
        indicator.setOrientation(LinearLayout.VERTICAL);
        indicator.setGravity(Gravity.CENTER);
        progress = new ProgressBar(getContext());
        indicator.addView(progress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        message = new TextView(getContext());
        message.setId(R.id.loading_message);
        message.setGravity(Gravity.CENTER);
        indicator.addView(message, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void init() {
        prepare();
    }

    public void setState(State state) {
        prepare();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                child.setVisibility(state == State.NORMAL ? VISIBLE : GONE);
            }
        }
        indicator.setVisibility(state == State.NORMAL ? GONE : VISIBLE);
        progress.setVisibility(state == State.LOADING ? VISIBLE : GONE);
        message.setVisibility(state == State.EMPTY ? VISIBLE : GONE);
    }
}
