/*
 * Listens for platform drag events on one RecyclerView and turns them into item moves, edge
 * scrolling and rebinds of the dragged row. A drag counts only when its local state is a DragInfo.
 * draggingId and dragInfo are set while the drag runs and cleared when it ends, and
 * DragSortAdapter's scroll listener reads dragInfo. Moves wait until item animations finish, with
 * lastTouchPoint holding the latest target. DragSortAdapter.autoScroll clears that point whenever
 * it scrolls, which drops a pending move.
 */
package com.makeramen.dragsortadapter;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Manages drag operations.
 */
public final class DragManager implements View.OnDragListener {

    private final DragSortAdapter<?> adapter;
    /**
     * Weak, so the manager does not keep the list alive; onDrag ignores events once the list is
     * gone, or when they come from any other view.
     */
    private final WeakReference<RecyclerView> recyclerViewRef;

    /** ID of currently dragged item or {@link RecyclerView#NO_ID} */
    public long draggingId = RecyclerView.NO_ID;

    /**
     * Pending move target; the pair (Float.MIN_VALUE, Float.MIN_VALUE) means no move is waiting.
     */
    private final PointF lastTouchPoint = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);

    /**
     * Latest informations about currently dragged view.
     */
    DragInfo dragInfo;

    public DragManager(RecyclerView recyclerView, DragSortAdapter<?> adapter) {
        this.recyclerViewRef = new WeakReference<>(recyclerView);
        this.adapter = adapter;
    }

    @Override
    public final boolean onDrag(View view, DragEvent event) {
        // Returning false to ACTION_DRAG_STARTED tells the platform this view wants no more events
        // for that drag.
        if (view != recyclerViewRef.get() || !(event.getLocalState() instanceof DragInfo)) {
            return false;
        }
        final RecyclerView recyclerView = (RecyclerView) view;

        final DragInfo dragInfo = (DragInfo) event.getLocalState();
        final long itemId = dragInfo.itemId;
        switch (event.getAction()) {

            // when the dragging just started
            case DragEvent.ACTION_DRAG_STARTED:

                draggingId = itemId;
                // Rebinds the dragged row now that draggingId is set, so binding code can see
                // which item is being dragged.
                adapter.notifyItemChanged(recyclerView.findViewHolderForItemId(itemId).getAdapterPosition());

                break;

            case DragEvent.ACTION_DRAG_LOCATION : {
                final float eventX = event.getX();
                final float eventY = event.getY();
                final int oldPosition = adapter.getPositionForId(itemId);
                int newPosition = -1;
                // The target is the adapter position of the child under the pointer, or -1 when
                // the pointer is over a gap or outside every child.
                final View targetView = recyclerView.findChildViewUnder(event.getX(), event.getY());
                if (targetView != null) {
                    newPosition = recyclerView.getChildViewHolder(targetView).getAdapterPosition();
                }
                if (newPosition >= 0 && oldPosition != newPosition) {
                    // change in position detected
                    final RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                    // schedule a move only when no touch point is pending
                    final boolean wasUpdate = !lastTouchPoint.equals(Float.MIN_VALUE, Float.MIN_VALUE);
                    // Always record the newest point, so a waiting move uses where the pointer is
                    // when animations end, not where it first crossed a row.
                    lastTouchPoint.set(eventX, eventY);
                    if (!wasUpdate) {
                        // isRunning with a listener calls back once running animations finish, or
                        // right away if none run, so each move waits for the previous one to
                        // settle.
                        itemAnimator.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                            @Override
                            public void onAnimationsFinished() {
                                // A scroll since scheduling cleared the point, so the saved
                                // coordinates may no longer map to the same row; skip this move.
                                if (lastTouchPoint.equals(Float.MIN_VALUE, Float.MIN_VALUE)) {
                                    return;
                                }
                                final int oldPosition = adapter.getPositionForId(itemId);
                                final View firstTouchedView = recyclerView.findChildViewUnder(
                                        lastTouchPoint.x,
                                        lastTouchPoint.y);
                                if (firstTouchedView != null) {
                                    final int firstTouchedPosition = recyclerView.getChildViewHolder(
                                            firstTouchedView).getAdapterPosition();
                                    adapter.moveItem(oldPosition, firstTouchedPosition);
                                    if (oldPosition == 0 || firstTouchedPosition == 0) {
                                        recyclerView.scrollToPosition(0);
                                    }
                                    // The data is moved now, but the change notice goes out on a
                                    // later main-loop pass, after this animator callback returns.
                                    recyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyItemMoved(oldPosition, firstTouchedPosition);
                                        }
                                    });
                                }
                                // Cleared even when no child lies under the point, so the next
                                // location event can schedule again.
                                clearLastTouchPoint();
                            }
                        });
                    }
                }
                // Publish the latest drag state for the adapter's scroll listener, then scroll if
                // the pointer is near an edge; this runs on every location event, moved or not.
                this.dragInfo = dragInfo;
                this.dragInfo.currentPosition.set(eventX, eventY);
                adapter.autoScroll(recyclerView, dragInfo);
                break;
            }

            case DragEvent.ACTION_DROP:
                // Cleanup for both drop and cancel happens in ACTION_DRAG_ENDED, which follows.
                DragSortAdapter.onDragCancelled();
                break;

            // when the drag is stopped
            case DragEvent.ACTION_DRAG_ENDED:
                draggingId = RecyclerView.NO_ID;
                // Clearing dragInfo also stops the scroll listener's repeated auto-scrolling.
                this.dragInfo = null;
                // Runs after animations finish. If the holder's position differs from the
                // adapter's, it waits one post and another animation pass before calling
                // adapter.notifyItemChanged.
                recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                    @Override
                    public void onAnimationsFinished() {
                        final int visualPosition = adapter.getPositionForId(itemId);
                        final RecyclerView.ViewHolder dragViewHolder = recyclerView.findViewHolderForItemId(itemId);
                        // A holder that is off screen is treated as already in place.
                        final int nominalPosition = dragViewHolder != null ? dragViewHolder.getAdapterPosition() : visualPosition;
                        if (nominalPosition != visualPosition) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    recyclerView.getItemAnimator().isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                                        @Override
                                        public void onAnimationsFinished() {
                                            adapter.notifyItemChanged(adapter.getPositionForId(itemId));
                                        }
                                    });
                                }
                            });
                        } else {
                            adapter.notifyItemChanged(adapter.getPositionForId(itemId));
                        }
                    }
                });
                break;

        }
        // Claiming every DragInfo event keeps this view receiving the whole drag.
        return true;
    }

    /**
     * Marks no move as pending; called after a move and by DragSortAdapter.autoScroll after each
     * scroll step.
     */
    final void clearLastTouchPoint() {
        lastTouchPoint.set(Float.MIN_VALUE, Float.MIN_VALUE);
    }
}
