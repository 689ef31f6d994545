/*
 * Checks that the channel order set in the settings is sent to the server and then used by the
 * guide. The test logs in, notes the guide's first entry, opens Settings - Channel order, drags
 * one channel and hides another, and waits for the expected body in log() after each step. It then
 * reopens the guide and waits until it starts with the new first channel's programme and no longer
 * shows the hidden one. The drag helper sends the touch events of a long press, then the four drag
 * events the system would deliver for that drag.
 */
package cz.eldelor;

import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings - Channel order: drag to reorder, double-tap to hide; the server keeps it and the lists follow. */
public class ChannelOrderTest extends DevicesTestBase {

    @Test
    public void dragAndHideAreSavedAndTheGuideFollows() throws Exception {
        loginAsNewUser();
        // Before any change, the guide's first programme must be the one airingNow(1) gives.
        assertEquals(airingNow(1), openGuide().getText().toString());
        click(host.current().findViewById(R.id.home_settings));
        host.waitFor("the settings", () -> text("Channel order") != null, 10000);
        click(text("Channel order"));
        host.waitFor("the channels", () -> text("5") != null, 10000);
        RecyclerView grid = (RecyclerView) host.current().findViewById(R.id.recycler);
        // Moving position 0 onto position 2 turns the order 1,2,3,4,5 into 2,3,1,4,5, which is the
        // saved body awaited next.
        drag(grid, 0, 2);
        host.waitFor("the order saved", () -> log().contains("{\"channel_order\":[2,3,1,4,5],\"channel_hidden\":[]}"), 10000);
        // After the drag, position 0 holds channel 2; the two clicks in a row make the double tap
        // that hides it, and the awaited body moves 2 to the end and lists it as hidden.
        View second = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.channel_container);
        second.performClick();
        second.performClick();
        host.waitFor("the hidden channel saved", () -> log().contains("{\"channel_order\":[3,1,4,5,2],\"channel_hidden\":[2]}"), 10000);
        // Channel 3 now comes first, so its programme must head the guide; channel 2's programme
        // must not appear at all.
        String first = airingNow(3);
        String hidden = airingNow(2);
        host.pressBack();
        openGuide();
        // The guide reloads in the background, so the test polls for up to 20 s instead of
        // checking once.
        host.waitFor("the guide in the new order",
                () -> first.equals(firstProgramme(host.current().getWindow().getDecorView()).getText().toString()), 20000);
        assertNull(text(hidden));
    }

    /** Drags the item at one position onto another, as the system's drag and drop would deliver it. */
    void drag(RecyclerView list, int from, int to) {
        // findViewHolderForAdapterPosition gives null for positions that are not laid out, so
        // positions 0 and 2 must both be on screen.
        View source = list.findViewHolderForAdapterPosition(from).itemView;
        View target = list.findViewHolderForAdapterPosition(to).itemView;
        long now = SystemClock.uptimeMillis();
        // Touch coordinates are relative to the list, so the item's getX/getY plus half its size
        // give its centre.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                source.getX() + source.getWidth() / 2f, source.getY() + source.getHeight() / 2f, 0));
        // Holding the press past the long-press timeout makes it count as a long press, which is
        // what starts the drag.
        host.settle(ViewConfiguration.getLongPressTimeout() + 300);
        // Reading the view root's mLocalDragState lets each built event carry the local state the
        // drag was started with, as real drag events do.
        Object localState = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(list, "getViewRootImpl"), "mLocalDragState");
        int[] at = new int[2];
        // Drag event coordinates are in window space, unlike the touch event above, so the
        // target's centre comes from getLocationInWindow.
        target.getLocationInWindow(at);
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP,
                DragEvent.ACTION_DRAG_ENDED}) {
            // The events go to the root view, as the system delivers them, and the pause after
            // each one lets the app handle it before the next.
            list.getRootView().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(localState)
                    .setX(at[0] + target.getWidth() / 2f).setY(at[1] + target.getHeight() / 2f).build());
            host.settle(200);
        }
    }
}
