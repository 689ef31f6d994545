package cz.eldelor.fragment;

import android.support.v7.widget.RecyclerView;

/**
 * Forwards every scroll of the active row to the callback so other rows follow. Scroll state
 * changes are ignored.
 */
class EpgFragment$2$1 extends RecyclerView.OnScrollListener {
    final EpgFragment$2 this$1;

    EpgFragment$2$1(EpgFragment$2 callback) {
        super();
        this.this$1 = callback;
        return;
    }

    @Override
    public void onScrollStateChanged(android.support.v7.widget.RecyclerView view, int state) {
        return;
    }

    @Override
    public void onScrolled(android.support.v7.widget.RecyclerView view, int dx, int dy) {
        this.this$1.onRowScrolled(dx, dy);
        return;
    }
}
