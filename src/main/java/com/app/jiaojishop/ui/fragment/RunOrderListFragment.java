/*
 * Shows the shop's errand orders in a pull-to-refresh list, fetched page by page from the shop
 * API, and opens the detail screen for a tapped row. The page counter is shared state. A pull-down
 * or refreshData resets it to 1 and replaces the list. Load-more raises it and appends rows, and a
 * failed load-more steps it back so the same page is asked for again. A RunOrderListEvent posted
 * on the EventBus triggers the same reload from page one.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.RunOrderDataEntity;
import com.app.jiaojishop.bean.RunOrderListEvent;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.RunOrderDetActivity;
import com.app.jiaojishop.ui.adapter.RunOrderListAdapter;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

/**
 * 跑腿历史订单，每页 20 条；点一行看详情
 */
public class RunOrderListFragment extends Fragment {

    /**
     * Page size sent to the server, and also the threshold used to decide whether another page may
     * exist.
     */
    private static final int ROWS = 20;
    @BindView(R.id.lv_run_order)
    ListView lvRunOrder;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    private Unbinder unbinder;
    /**
     * Backing list handed to the adapter by reference; it is cleared and refilled in place and
     * never replaced, so the adapter always draws the current rows.
     */
    private final List<RunOrderDataEntity> orders = new ArrayList<>();
    private RunOrderListAdapter adapter;
    /**
     * 1-based number of the page last requested; getList reads it when it builds the request.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_order_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Paired with unregister in onDestroyView, so events only arrive while this view exists.
        EventBus.getDefault().register(this);
        adapter = new RunOrderListAdapter(getActivity(), orders);
        lvRunOrder.setAdapter(adapter);
        lvRunOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), RunOrderDetActivity.class);
                // The row position indexes orders directly, the same list the adapter draws from.
                intent.putExtra("orderId", orders.get(position).id);
                startActivity(intent);
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                getList(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Advance before requesting so getList asks for the next page; onError undoes this
                // if the request fails.
                page++;
                getList(false);
            }
        });
        refreshData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    /** 从第一页重新加载（切到本页签、下单/取消/支付后） */
    public void refreshData() {
        page = 1;
        getList(true);
    }

    @Subscribe
    public void onEvent(RunOrderListEvent event) {
        refreshData();
    }

    private void getList(final boolean isRefresh) {
        JRequest.getShopApi().getListRunOrder(page, ROWS).enqueue(new RetrofitCallback<BaseData<List<RunOrderDataEntity>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<List<RunOrderDataEntity>>> response) {
                // The callback can arrive after onDestroyView has unbound the views, so it stops
                // here in that case.
                if (getView() == null) return;
                List<RunOrderDataEntity> data = response.body().data;
                // A missing data field counts as an empty page: load-more is switched off and, on
                // a refresh, the empty view appears.
                if (data == null) data = new ArrayList<>();
                if (isRefresh) {
                    refreshLayout.refreshComplete();
                    // Clearing only once the response is in keeps the old rows visible while a
                    // pull-down refresh is running.
                    orders.clear();
                } else {
                    // Example with ROWS at 20: a page of 20 rows reports that more may follow,
                    // while a page of 7 ends loading.
                    refreshLayout.loadMoreComplete(data.size() >= ROWS);
                }
                // 满一页才可能还有下一页
                refreshLayout.setLoadMoreEnable(data.size() >= ROWS);
                orders.addAll(data);
                adapter.notifyDataSetChanged();
                // The empty view depends on the whole accumulated list, not just on this page.
                llEmpty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String message) {
                if (getView() == null) return;
                if (isRefresh) {
                    refreshLayout.refreshComplete();
                } else {
                    // Roll back the increment made in loadMore so the next pull-up requests the
                    // same page again.
                    page--;
                    refreshLayout.loadMoreComplete(false);
                }
                Toast.makeText(JjShopApplication.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
