/*
 * Draws the drag shadow from the view itself, hiding a FrameLayout's foreground drawable for that
 * one draw and then putting it back, so the shadow shows only the content.
 */
package com.makeramen.dragsortadapter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

public class NoForegroundShadowBuilder extends DragSortShadowBuilder {

    private final WeakReference<View> viewRef;

    public NoForegroundShadowBuilder(View view, Point touchOffset) {
        super(view, touchOffset);

        viewRef = new WeakReference<>(view);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        // If the view has been collected, nothing is drawn.
        View view = viewRef.get();
        if (view != null) {
            Drawable foreground = null;
            // Views that are not FrameLayouts, and frames with no foreground, are drawn as they
            // are.
            if (view instanceof FrameLayout && ((FrameLayout) view).getForeground() != null) {
                foreground = ((FrameLayout) view).getForeground();
                ((FrameLayout) view).setForeground(null);
            }

            view.draw(canvas);

            if (foreground != null) {
                ((FrameLayout) view).setForeground(foreground);
            }

        }
    }

}
