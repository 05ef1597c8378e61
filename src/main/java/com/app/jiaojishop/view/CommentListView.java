/*
 * Builds the comment screen's controls in code: two rows of four filter buttons, an image-only
 * checkbox, a RecyclerView that takes the remaining height, and a loading footer under it. Filter
 * changes go to the CommentListen callbacks and paging goes to the LoadingListener. Both share the
 * loading flag, which a filter tap, a checkbox change or a page request sets and only
 * loadMoreComplete clears. The host must therefore call loadMoreComplete after every filtered
 * reload as well as after every page, and pass false after a new filter, or paging stays stopped.
 */
package com.app.jiaojishop.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The comment list: a header of filter buttons (score, source, images only) above a RecyclerView
 * that asks its LoadingListener for the next page whenever its last row is shown, until
 * loadMoreComplete(true) says there is no more.
 */
public class CommentListView extends LinearLayout {

    /**
     * The first four methods answer the score row and the next four the source row, by button
     * position in the order of SCORE_TITLES and SOURCE_TITLES; the last one gets the checkbox's
     * new state.
     */
    public interface CommentListen {
        void onAllComment(CommentListView mCommentListView);

        void onGoodComment(CommentListView mCommentListView);

        void onMidComment(CommentListView mCommentListView);

        void onBadComment(CommentListView mCommentListView);

        void onCommentAll(CommentListView mCommentListView);

        void onCommentOut(CommentListView mCommentListView);

        void onCommentDaodian(CommentListView mCommentListView);

        void onCommentTicket(CommentListView mCommentListView);

        void onImageOnlyComment(CommentListView mCommentListView, boolean imageOnly);
    }

    /**
     * onLoadMore is called from the scroll listener once the last item is visible; the host
     * answers with loadMoreComplete.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Index i in each array matches button i and the callback chosen for it; setHeaderComment
     * rebuilds the score labels from SCORE_TITLES.
     */
    private static final String[] SCORE_TITLES = {"全部", "好评", "中评", "差评"};
    private static final String[] SOURCE_TITLES = {"全部", "外卖", "到店", "团购券"};

    private final RecyclerView recyclerView;
    private final TextView footer;
    /**
     * Filled by buttonRow in the constructor; each has four slots to match its title array.
     */
    private final TextView[] scoreButtons = new TextView[4];
    private final TextView[] sourceButtons = new TextView[4];
    private CommentListen commentListen;
    private LoadingListener loadingListener;
    /**
     * Must be set before setIsEmpty is called, since setIsEmpty uses it without a null check.
     */
    private View emptyView;
    /**
     * True while a page load or filter reload is outstanding; while it is set, scrolling requests
     * no page.
     */
    private boolean loading;
    /**
     * Set only through loadMoreComplete and kept until the next call, even across filter changes.
     */
    private boolean noMore;

    public CommentListView(Context context) {
        this(context, null);
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(buttonRow(SCORE_TITLES, scoreButtons, true));
        addView(buttonRow(SOURCE_TITLES, sourceButtons, false));
        CheckBox imageOnly = new CheckBox(context);
        imageOnly.setText("只看有图评价");
        imageOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (commentListen != null) {
                    // Set before the callback, so scrolling during the reload can't also ask for a
                    // page.
                    loading = true;
                    commentListen.onImageOnlyComment(CommentListView.this, isChecked);
                }
            }
        });
        addView(imageOnly);
        recyclerView = new RecyclerView(context);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Runs on every scroll step and also after layout changes, with dx and dy 0 in
                // that case; the checks below allow at most one request until loadMoreComplete.
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                int count = lm == null ? 0 : lm.getItemCount();
                // Assumes a LinearLayoutManager or subclass. An empty list never requests; with 20
                // items the request fires once position 19 is visible.
                if (loading || noMore || loadingListener == null || count == 0
                        || ((LinearLayoutManager) lm).findLastVisibleItemPosition() < count - 1) {
                    return;
                }
                loading = true;
                footer.setVisibility(VISIBLE);
                loadingListener.onLoadMore();
            }
        });
        // Height 0 with weight 1 gives the list whatever the filter rows, checkbox and footer
        // leave.
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The footer sits below the RecyclerView, not inside it. The scroll listener above only
        // reads it when it fires, after this assignment has run.
        footer = new TextView(context);
        footer.setText("正在加载...");
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 16, 0, 16);
        footer.setVisibility(GONE);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts with the first button of both rows highlighted, matching an unfiltered list.
        select(scoreButtons, 0);
        select(sourceButtons, 0);
    }

    /**
     * Creates one equal-width button per title, stores it in the caller's array at the same index,
     * and sends its clicks to onScoreFilter or onSourceFilter depending on score.
     */
    private LinearLayout buttonRow(String[] titles, final TextView[] buttons, final boolean score) {
        LinearLayout row = new LinearLayout(getContext());
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            buttons[i] = new TextView(getContext());
            buttons[i].setText(titles[i]);
            buttons[i].setGravity(Gravity.CENTER);
            buttons[i].setPadding(0, 20, 0, 20);
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is highlighted even with no CommentListen set, but loading is set
                    // only when there is a listener to reload.
                    select(buttons, index);
                    if (commentListen != null) {
                        loading = true;
                        if (score) {
                            onScoreFilter(index);
                        } else {
                            onSourceFilter(index);
                        }
                    }
                }
            });
            row.addView(buttons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    /**
     * Exactly one button in the row ends up selected and coloured, and every other one is reset.
     */
    private void select(TextView[] buttons, int index) {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setSelected(i == index);
            buttons[i].setTextColor(i == index ? Color.WHITE : Color.DKGRAY);
            buttons[i].setBackgroundColor(i == index ? Color.parseColor("#FF6A00") : Color.TRANSPARENT);
        }
    }

    /**
     * Index 3, or anything higher, falls to default and calls onBadComment.
     */
    private void onScoreFilter(int index) {
        switch (index) {
            case 0:
                commentListen.onAllComment(this);
                break;
            case 1:
                commentListen.onGoodComment(this);
                break;
            case 2:
                commentListen.onMidComment(this);
                break;
            default:
                commentListen.onBadComment(this);
                break;
        }
    }

    /**
     * Index 3, or anything higher, falls to default and calls onCommentTicket.
     */
    private void onSourceFilter(int index) {
        switch (index) {
            case 0:
                commentListen.onCommentAll(this);
                break;
            case 1:
                commentListen.onCommentOut(this);
                break;
            case 2:
                commentListen.onCommentDaodian(this);
                break;
            default:
                commentListen.onCommentTicket(this);
                break;
        }
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setButtonListen(CommentListen commentListen) {
        this.commentListen = commentListen;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    /** Shows the empty view when there is nothing to list. */
    public void setIsEmpty(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? VISIBLE : GONE);
    }

    /** Ends a page load; noMore true stops further load-more requests. */
    public void loadMoreComplete(boolean noMore) {
        // Also ends a filtered reload, because filter taps set loading; after a reload that
        // returns 20 of 50 comments, pass false so reaching the bottom asks for the next page.
        this.noMore = noMore;
        loading = false;
        footer.setVisibility(GONE);
    }

    /** Counts shown on the score filter buttons. */
    public void setHeaderComment(int all, int good, int mid, int bad) {
        int[] counts = {all, good, mid, bad};
        for (int i = 0; i < counts.length; i++) {
            // counts[i] pairs with SCORE_TITLES[i], so the arguments must be in the order all,
            // good, mid, bad; good = 12 makes the second label 好评(12).
            scoreButtons[i].setText(SCORE_TITLES[i] + "(" + counts[i] + ")");
        }
    }
}
