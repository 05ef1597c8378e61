/*
 * Base for the order tabs of NewOrderActivity. Each subclass fixes the tab index it answers to and
 * the order status it lists. A ListPager kept as a field owns the loaded orders and the page
 * number. It routes pull-to-refresh and load-more to getOrders, while each answer is handed back
 * to loaded or failed. Resume, selecting this tab and push event 1 all reload from page 1.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.OrderListAndStatusData;
import com.app.jiaojishop.bean.PushData;
import com.app.jiaojishop.bean.TabData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.NewOrderDetActivity;
import com.app.jiaojishop.ui.adapter.OrderAndStatusAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * NewOrderActivity 的订单列表（所有日期），20 条一页。每次回到页面、选中本页签、收到新订单推送（event 1）时从第一页重新加载。
 */
public abstract class NewOrderListFragment extends Fragment {

    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    private Unbinder unbinder;
    /**
     * Compared with TabData.position to tell whether a tab selection is meant for this instance.
     */
    private final int tab;
    private final int status;
    /**
     * Kept on the fragment, not the view, so the orders and the page number survive view
     * recreation. Its load hook is the only way the gestures reach the server.
     */
    private final ListPager<OrderListAndStatusData.OrderListBean> orders = new ListPager<OrderListAndStatusData.OrderListBean>() {
        @Override
        void load(int p) {
            getOrders(p);
        }
    };

    /** @param tab index of the tab in NewOrderActivity; @param status getListOrderAndStat status (4 未接, 5 已接) */
    protected NewOrderListFragment(int tab, int status) {
        this.tab = tab;
        this.status = status;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_order_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A fresh adapter is built for each new view, but always over the pager's same items list.
        OrderAndStatusAdapter adapter = new OrderAndStatusAdapter(getActivity(), orders.items);
        lvOrder.setAdapter(adapter);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks at positions past the loaded orders do nothing.
                if (position < orders.items.size()) {
                    Intent intent = new Intent(getActivity(), NewOrderDetActivity.class);
                    intent.putExtra("id", orders.items.get(position).id);
                    startActivity(intent);
                }
            }
        });
        // Attaching after the adapter is set lets loaded() notify this adapter and the gestures
        // call getOrders.
        orders.attach(refreshLayout, adapter, llEmpty);
        EventBus.getDefault().register(this);
        return view;
    }

    /** 接单/拒单后返回时列表随之变化 */
    @Override
    public void onResume() {
        super.onResume();
        // Only the resume load shows the progress dialog. Tab and push reloads do not, although
        // every answer still dismisses it.
        UIUtils.showPdialog(getActivity());
        getOrders(1);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe
    public void onTabData(TabData tabData) {
        // @Subscribe without a thread mode runs on the posting thread. This only enqueues a
        // request, whose answer is handled in the callback.
        if (tabData.position == tab) getOrders(1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushData(PushData pushData) {
        if (pushData.event == 1) getOrders(1);
    }

    private void getOrders(final int p) {
        // Requests page p with 20 rows. This matches the 20-row full-page test in
        // ListPager.loaded.
        JRequest.getShopApi().getListOrderAndStat(p, 20, null, status)
                .enqueue(new RetrofitCallback<BaseData<OrderListAndStatusData>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseData<OrderListAndStatusData>> response) {
                        UIUtils.dismissPdialog();
                        // The dialog is dismissed first, so it closes even when the view is
                        // already gone and the rows are dropped.
                        if (getView() == null) return;
                        orders.loaded(p, response.body().data.orderList);
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        if (getView() == null) return;
                        orders.failed(getActivity(), message);
                    }
                });
    }
}
