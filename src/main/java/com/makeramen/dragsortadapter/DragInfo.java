/*
 * Carries one drag's item id, the grabbed view's position and touch offset (both copied), and the
 * pointer position, kept by reference so DragManager's updates show through the caller's PointF.
 */
package com.makeramen.dragsortadapter;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Model for information about current drag operation.
 */
public final class DragInfo {
    final long itemId;
    final Point viewPosition;
    final Point touchOffset;
    final PointF currentPosition;

    public DragInfo(long itemId, Point viewPosition, Point touchOffset, PointF currentPosition) {
        this.itemId = itemId;
        this.viewPosition = new Point(viewPosition);
        this.touchOffset = new Point(touchOffset);
        this.currentPosition = currentPosition;
    }
}
