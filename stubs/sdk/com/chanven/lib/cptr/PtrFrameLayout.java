// Stand-in for com.chanven.lib:cptr's PtrFrameLayout: a FrameLayout around a list with pull-to-refresh and load-more.
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {
    private PtrHandler ptrHandler;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean refreshing, loadMoreEnable, loadingMore, pulling;
    private View list;
    private float downX, downY;
    private final int touchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPtrHandler(PtrHandler handler) {
        ptrHandler = handler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
        hookList();
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        hookList();
    }

    /** Starts a refresh as if pulled, when the handler allows it. */
    public void autoRefresh() {
        // Passes null as the header, while the library hands checkCanDoRefresh its header view.
        if (ptrHandler != null && !refreshing && ptrHandler.checkCanDoRefresh(this, content(), null)) {
            refreshing = true;
            ptrHandler.onRefreshBegin(this);
        }
    }

    public void refreshComplete() {
        // Only clears the flag; this stub has no header to hide, unlike the library, which scrolls
        // its header back.
        refreshing = false;
    }

    /** Ends a load-more; hasMore false turns load-more off. */
    public void loadMoreComplete(boolean hasMore) {
        loadingMore = false;
        if (!hasMore) loadMoreEnable = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hookList();
    }

    private View content() {
        return list != null ? list : getChildAt(0);
    }

    // Listens to the first list inside: reaching its last item asks for more, once until loadMoreComplete.
    private void hookList() {
        // No load-more footer view is added here, while the library shows one under the list.
        if (list != null) return;
        list = findList(this);
        if (list instanceof AbsListView) {
            ((AbsListView) list).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    atEnd(total > 0 && first + visible >= total);
                }
            });
        } else if (list instanceof RecyclerView) {
            ((RecyclerView) list).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    atEnd(rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && !rv.canScrollVertically(1));
                }
            });
        }
    }

    private static View findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView || child instanceof RecyclerView) return child;
            if (child instanceof ViewGroup) {
                View found = findList((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void atEnd(boolean end) {
        if (end && loadMoreEnable && !loadingMore && onLoadMoreListener != null) {
            loadingMore = true;
            onLoadMoreListener.loadMore();
        }
    }

    // Pull down: a downward drag that starts while the handler allows a refresh; released far enough, it refreshes.
    private boolean startPull(MotionEvent ev) {
        float dy = ev.getY() - downY;
        pulling = !refreshing && ptrHandler != null && dy > touchSlop && dy > Math.abs(ev.getX() - downX)
                && ptrHandler.checkCanDoRefresh(this, content(), null);
        return pulling;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !pulling) {
            return startPull(ev);
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return ptrHandler != null;
            case MotionEvent.ACTION_MOVE:
                if (pulling || startPull(ev)) {
                    // The stub only shifts the first child by half the drag; the library moves a
                    // header view into sight.
                    if (child != null) child.setTranslationY(Math.max(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null) child.setTranslationY(0);
                // A fixed 60 dp threshold here; the library compares the pull with a ratio of its
                // header's height.
                if (pulling && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && dy / 2 >= 60 * getResources().getDisplayMetrics().density && !refreshing) {
                    refreshing = true;
                    ptrHandler.onRefreshBegin(this);
                }
                pulling = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
