/*
 * Builds a drag shadow the size of the view, with the touch point at the given offset from its
 * top-left corner, so the shadow stays under the finger where the view was grabbed.
 */
package com.makeramen.dragsortadapter;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class DragSortShadowBuilder extends View.DragShadowBuilder {

    @SuppressWarnings("unused")
    public static final String TAG = DragSortShadowBuilder.class.getSimpleName();

    final Point shadowOffset;

    public DragSortShadowBuilder(View view, Point touchOffset) {
        super(view);
        // Copies the offset, so later changes to the caller's Point do not move the shadow.
        this.shadowOffset = new Point();
        this.shadowOffset.set(touchOffset.x, touchOffset.y);
    }

    @Override
    public void onProvideShadowMetrics(Point shadowSize, Point touchPoint) {

        View view = getView();
        if (view != null) {
            shadowSize.set(view.getWidth(), view.getHeight());
            touchPoint.set(shadowOffset.x, shadowOffset.y);
        }
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        super.onDrawShadow(canvas);
    }

}
