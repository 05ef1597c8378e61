// Stand-in for org.zakariya.stickyheaders' StickyHeaderLayoutManager: a vertical list whose current section header stays at the top.
package org.zakariya.stickyheaders;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Unlike the library's StickyHeaderLayoutManager, which extends RecyclerView.LayoutManager
 * directly, this stub extends LinearLayoutManager, so the row layout, the scrolling and the
 * find...ItemPosition methods all come from that class.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {
    /** The header pinned at the top when its own row has scrolled away; kept as the last child. */
    private View sticky;

    public StickyHeaderLayoutManager() {
        super((Context) null);
    }

    /** The header holder of the section of the first visible row (pinned or in place), or null. */
    public SectioningAdapter.HeaderViewHolder getFirstVisibleHeaderViewHolder(boolean fullyVisibleOnly) {
        // This stub ignores fullyVisibleOnly, so a header that is only partly on screen is still
        // returned. The library's version, given true, considers only headers that are fully
        // visible.
        SectioningAdapter a = adapter();
        int first = findFirstVisibleItemPosition();
        if (a == null || first == RecyclerView.NO_POSITION) return null;
        int hp = a.getAdapterPositionForSectionHeader(a.getSectionForAdapterPosition(first));
        View v = hp < 0 ? null : findViewByPosition(hp);
        if (v == null) return null;
        return (SectioningAdapter.HeaderViewHolder) ((RecyclerView) v.getParent()).getChildViewHolder(v);
    }

    /** Puts the row at position at the top. */
    @Override
    public void scrollToPosition(int position) {
        scrollToPositionWithOffset(position, 0);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        dropSticky(recycler);
        super.onLayoutChildren(recycler, state);
        addSticky(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        dropSticky(recycler);
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        addSticky(recycler);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return withoutSticky(0, state);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return withoutSticky(1, state);
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return withoutSticky(2, state);
    }

    @Override
    public int findLastVisibleItemPosition() {
        return withoutSticky(3, null);
    }

    // The pinned header is out of row order, so row arithmetic runs without it.
    private int withoutSticky(int what, RecyclerView.State state) {
        View s = sticky;
        if (s != null) detachView(s);
        int v = what == 0 ? super.computeVerticalScrollOffset(state) : what == 1 ? super.computeVerticalScrollExtent(state)
                : what == 2 ? super.computeVerticalScrollRange(state) : super.findLastVisibleItemPosition();
        if (s != null) attachView(s);
        return v;
    }

    private SectioningAdapter adapter() {
        View c = getChildAt(0);
        RecyclerView.Adapter a = c == null ? null : ((RecyclerView) c.getParent()).getAdapter();
        return a instanceof SectioningAdapter ? (SectioningAdapter) a : null;
    }

    private void dropSticky(RecyclerView.Recycler recycler) {
        if (sticky != null) {
            removeAndRecycleView(sticky, recycler);
            sticky = null;
        }
    }

    private void addSticky(RecyclerView.Recycler recycler) {
        SectioningAdapter a = adapter();
        int first = findFirstVisibleItemPosition();
        if (a == null || first == RecyclerView.NO_POSITION) return;
        int section = a.getSectionForAdapterPosition(first);
        int hp = a.getAdapterPositionForSectionHeader(section);
        if (hp < 0 || findViewByPosition(hp) != null) return;
        sticky = recycler.getViewForPosition(hp);
        addView(sticky);
        measureChildWithMargins(sticky, 0, 0);
        int h = getDecoratedMeasuredHeight(sticky);
        int top = getPaddingTop();
        // The next section's header pushes the pinned one up.
        int next = section + 1 < a.getNumberOfSections() ? a.getAdapterPositionForSectionHeader(section + 1) : -1;
        View nextView = next < 0 ? null : findViewByPosition(next);
        if (nextView != null) top = Math.min(top, getDecoratedTop(nextView) - h);
        layoutDecoratedWithMargins(sticky, getPaddingLeft(), top, getPaddingLeft() + getDecoratedMeasuredWidth(sticky), top + h);
    }
}
