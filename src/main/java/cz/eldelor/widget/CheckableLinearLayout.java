/*
 * A LinearLayout that holds a checked flag, adds android's state_checked to its drawable state
 * while checked, and pushes each change down to the CheckedTextView and CheckableLinearLayout
 * children it recorded when inflation finished. A nested CheckableLinearLayout passes the flag on
 * to its own children in the same way, so one setChecked call reaches the whole recorded tree.
 */
package cz.eldelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import java.util.HashSet;
import java.util.Set;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    private static final int[] checkedStateSet = {
            android.R.attr.state_checked
    };

    private boolean checked;
    private Set<CheckedTextView> checkedTextViews = new HashSet<>();
    private Set<CheckableLinearLayout> checkableChildren = new HashSet<>();

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children present when inflation finishes are recorded, so views added later
        // are not updated by setChecked.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof CheckedTextView) {
                checkedTextViews.add((CheckedTextView) child);
            }
            if (child instanceof CheckableLinearLayout) {
                checkableChildren.add((CheckableLinearLayout) child);
            }
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that mergeDrawableStates has room for the state_checked
        // entry.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }


    public boolean isChecked() {
        return checked;
    }


    public void setChecked(boolean checked) {
        // Returning early on an unchanged value skips redundant child updates and drawable
        // refreshes.
        if (checked != this.checked) {
            this.checked = checked;
            for (CheckedTextView tv : checkedTextViews) {
                tv.setChecked(checked);
            }
            for (CheckableLinearLayout ll : checkableChildren) {
                ll.setChecked(checked);
            }
            // Requests a drawable state from the view and determines how to update the display
            refreshDrawableState();
        }
    }


    public void toggle() {
        setChecked(!checked);
    }
}
