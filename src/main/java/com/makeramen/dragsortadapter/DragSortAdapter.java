/*
 * Base RecyclerView adapter for drag-to-reorder lists: subclasses supply moveItem and
 * getPositionForId, and the constructor installs a DragManager as the list's drag listener. It
 * also records the last touch point the list saw, and scrolls the list in small steps while a drag
 * is near an edge. That scrolling repeats through the scroll listener, which runs autoScroll again
 * after each scroll while DragManager still holds a DragInfo.
 */
package com.makeramen.dragsortadapter;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

public abstract class DragSortAdapter<VH extends DragSortAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    @SuppressWarnings("unused")
    private static final String TAG = DragSortAdapter.class.getSimpleName();

    /**
     * Called by DragManager on ACTION_DROP.
     */
    public static void onDragCancelled(){

    }

    /**
     * Pixels per auto-scroll step: 2 dp, e.g. 6 px at density 3.0.
     */
    private final int scrollDistance;
    /**
     * Last state from onScrollStateChanged; repeated auto-scrolling runs only while it is idle.
     */
    private int scrollState;
    private final PointF lastTouchPosition;

    /**
     * Returns a copy, so callers cannot change the recorded point.
     */
    public final PointF getTouchPosition() {
        return new PointF(lastTouchPosition.x, lastTouchPosition.y);
    }

    public final DragManager dragManager;

    public DragSortAdapter(RecyclerView recyclerView) {
        this.scrollDistance = (int) (2 * Resources.getSystem().getDisplayMetrics().density);
        this.scrollState = RecyclerView.SCROLL_STATE_IDLE;
        this.lastTouchPosition = new PointF();

        // setHasStableIds may not change while observers are registered, so fail early; the
        // adapter must be built before it is set on any list.
        if (hasObservers()) {
            throw new IllegalStateException(
                    "Cannot change whether this adapter has " +
                            "stable IDs while the adapter has registered observers.");
        }
        // the adapter has stable ids
        setHasStableIds(true);

        // Stable ids are on before DragManager exists because it finds the dragged row with
        // findViewHolderForItemId, which needs them.
        dragManager = new DragManager(recyclerView, this);

        recyclerView.setOnDragListener(dragManager);

        RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.SimpleOnItemTouchListener(){
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {

                // Only records the point; returning false never intercepts, so the list and its
                // children handle the touch as usual.
                lastTouchPosition.set(motionEvent.getX(), motionEvent.getY());

                return false;
            }
        };
        recyclerView.addOnItemTouchListener(onItemTouchListener);

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {

                // post for avoiding dropEvent by scroll
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        // Each scrollBy from autoScroll triggers onScrolled, so while a drag stays
                        // at an edge this posted call keeps scrolling in steps without new drag
                        // events, as long as the scroll state is idle.
                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            DragInfo dragInfo = dragManager.dragInfo;
                            if (dragInfo != null) {
                                autoScroll(recyclerView, dragInfo);
                            }
                        }

                    }
                });

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollState = newState;

                switch (newState) {
                    // When a fling or user scroll comes to rest, edge scrolling resumes for a drag
                    // still in progress.
                    case RecyclerView.SCROLL_STATE_IDLE: {

                        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            DragInfo dragInfo = dragManager.dragInfo;
                            if (dragInfo != null) {
                                autoScroll(recyclerView, dragInfo);
                            }
                        }

                        break;
                    }
                }

            }
        };
        // register the scroll listener
        recyclerView.addOnScrollListener(onScrollListener);

    }

    final void autoScroll(RecyclerView recyclerView, DragInfo dragInfo) {
        // Only one axis is handled: a layout that scrolls horizontally is never scrolled
        // vertically here.
        boolean isHorizontal = recyclerView.getLayoutManager().canScrollHorizontally();

        if (isHorizontal) {
            boolean canScrollBack = recyclerView.canScrollHorizontally(-1);
            // Near the start edge means the pointer is closer to the list's start than the grab
            // offset, e.g. offset 100 and pointer x 80.
            boolean leftEdge =
                    dragInfo.currentPosition.x < dragInfo.touchOffset.x;
            if (canScrollBack && leftEdge) {
                recyclerView.scrollBy(-scrollDistance, 0);
                // Scrolling shifts rows under the pointer, so drop any pending move target.
                dragManager.clearLastTouchPoint();
            } else if (recyclerView.canScrollHorizontally(1)) {
                final int width = recyclerView.getWidth();
                // Example: width 1080, view x 300 and offset 100 give 1080 - 200 = 880; a pointer
                // x above 880 scrolls forward.
                final int rightEdge =
                        width - (dragInfo.viewPosition.x - dragInfo.touchOffset.x);
                if (dragInfo.currentPosition.x > rightEdge) {
                    recyclerView.scrollBy(scrollDistance, 0);
                    dragManager.clearLastTouchPoint();
                }
            }

        } else if (recyclerView.getLayoutManager().canScrollVertically()) {

            boolean canScrollBack = recyclerView.canScrollVertically(-1);
            // Same rules as the horizontal branch, applied to y and height.
            boolean topEdge = dragInfo.currentPosition.y < dragInfo.touchOffset.y;
            if (canScrollBack && topEdge) {
                recyclerView.scrollBy(0, -scrollDistance);
                dragManager.clearLastTouchPoint();
            } else if (recyclerView.canScrollVertically(1)) {
                final int height = recyclerView.getHeight();
                final int bottomEdge =
                        height - (dragInfo.viewPosition.y - dragInfo.touchOffset.y);
                if (dragInfo.currentPosition.y > bottomEdge) {
                    recyclerView.scrollBy(0, scrollDistance);
                    dragManager.clearLastTouchPoint();
                }

            }
        }

    }

    /**
     * Moves the item between two adapter positions in the data; DragManager calls it once
     * animations finish, then posts notifyItemMoved itself.
     */
    public abstract boolean moveItem(int from, int to);

    /**
     * Must give the item's current adapter position; DragManager uses it to learn where the
     * dragged id sits after each move.
     */
    public abstract int getPositionForId(long id);

    /**
     * Keeps its adapter and supplies the drag shadow builder; override createDragShadowBuilder to
     * use another, e.g. NoForegroundShadowBuilder.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public final DragSortAdapter<?> adapter;

        public ViewHolder(DragSortAdapter<?> adapter, View view) {

            super(view);
            this.adapter = adapter;

        }

        public View.DragShadowBuilder createDragShadowBuilder(View view, Point touchOffset) {
            return new DragSortShadowBuilder(view, touchOffset);
        }

    }

}
