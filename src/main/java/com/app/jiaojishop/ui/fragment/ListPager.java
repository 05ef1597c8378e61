/*
 * Keeps one paged list for a fragment and the views that show it. The owner implements load(p),
 * calls attach once per new view to wire the pull-to-refresh and load-more gestures to load, and
 * answers each request through loaded or failed. Those two methods update the shared items list
 * and the views passed to attach.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 20 条一页的列表：下拉刷新载入第 1 页并替换列表，加载更多载入下一页并接在后面；满一页才能继续加载更多；列表为空时显示空视图。
 * 列表和页码随 fragment 保留，视图在每次 onCreateView 时重新接上。
 */
abstract class ListPager<T> {
    /**
     * The owning fragment builds its adapter on this same list, so the adapter sees every change
     * loaded() makes without copying.
     */
    final List<T> items = new ArrayList<>();
    /**
     * The last page that loaded successfully. failed() leaves it unchanged, so the next load-more
     * asks for the same page again.
     */
    private int page = 1;
    private PtrClassicFrameLayout refreshLayout;
    private BaseAdapter adapter;
    private View empty;

    /** Requests page p; the answer goes to loaded() or failed(). */
    abstract void load(int p);

    void attach(PtrClassicFrameLayout refreshLayout, BaseAdapter adapter, View empty) {
        this.refreshLayout = refreshLayout;
        this.adapter = adapter;
        this.empty = empty;
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                load(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // For example, after pages 1 and 2 have loaded, page is 2 and this requests page
                // 3.
                load(page + 1);
            }
        });
    }

    void loaded(int p, List<T> list) {
        page = p;
        // Page 1 replaces the whole list. Any other page is appended to it.
        if (p == 1) items.clear();
        items.addAll(list);
        adapter.notifyDataSetChanged();
        refreshLayout.refreshComplete();
        // A short page, such as 7 rows, ends loading more and turns it off. Only a page of 20 or
        // more rows keeps it on.
        refreshLayout.loadMoreComplete(list.size() >= 20);
        refreshLayout.setLoadMoreEnable(list.size() >= 20);
        // The empty view depends on the whole list, not on the page just received.
        empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    void failed(Context context, String message) {
        refreshLayout.refreshComplete();
        refreshLayout.loadMoreComplete(false);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
