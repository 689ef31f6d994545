package cz.eldelor.fragment;

import cz.eldelor.ui.EpgRecyclerView;

/**
 * Tracks the single row that currently drives scrolling. attached is false until the first row
 * attaches.
 */
class EpgFragment$2 implements EpgRecyclerView.Callback {
    private EpgRecyclerView recycler;
    final EpgFragment fragment;
    private boolean attached;

    EpgFragment$2(EpgFragment fragment)
    {
        this.fragment = fragment;
        this.attached = false;
        return;
    }

    @Override
    public void onAttached(EpgRecyclerView view)
    {
        // only the row being touched drives the scrolling; the previous one stops listening
        if (this.recycler != null) {
            this.recycler.stopScroll();
            this.recycler.setOnScrollListener(null);
        }
        this.attached = true;
        this.recycler = view;
        this.recycler.setOnScrollListener(new EpgFragment$2$1(this));
        return;
    }

    @Override
    public void onDetached(EpgRecyclerView view)
    {
        // Only detaching the active row clears attached. The reference is kept, so hasRecycler
        // stays true.
        if (this.recycler == view) {
            this.attached = false;
        }
        return;
    }

    @Override
    public void onRowScrolled(int dx, int dy)
    {
        // The time axis is scrolled here unless it is itself the source, which would move it
        // twice.
        this.fragment.scrollSynchronizer.syncScroll(dx, dy, this.recycler);
        if (this.recycler != this.fragment.timeAxis) {
            this.fragment.timeAxis.scrollBy(dx, dy);
        }
        EpgFragment.access$2400(this.fragment, dx);
        return;
    }

    @Override
    public boolean isRecycler(EpgRecyclerView view)
    {
        return this.recycler == view;
    }

    @Override
    public boolean hasRecycler()
    {
        return this.recycler != null;
    }

    @Override
    public boolean isDetached()
    {
        return !this.attached;
    }
}
