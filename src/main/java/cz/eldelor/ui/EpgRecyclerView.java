package cz.eldelor.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A horizontal EPG strip (a channel row or the time axis). Touching it makes it the strip that
 * drives the scrolling of all the others, through its Callback.
 */
public class EpgRecyclerView extends RecyclerView {

    public interface Callback {
        /** The user started driving this strip. */
        void onAttached(EpgRecyclerView recycler);

        /** The user let go of this strip; a fling may still be running. */
        void onDetached(EpgRecyclerView recycler);

        void onRowScrolled(int dx, int dy);

        boolean isRecycler(EpgRecyclerView recycler);

        boolean hasRecycler();

        boolean isDetached();
    }

    private Callback callback;

    public EpgRecyclerView(Context context) {
        super(context);
    }

    public EpgRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EpgRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (callback != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (!callback.hasRecycler() || !callback.isRecycler(this) || callback.isDetached()) {
                        callback.onAttached(this);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    callback.onDetached(this);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
