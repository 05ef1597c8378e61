/*
 * Shows settlement records through a ListPager that owns the rows and the page number.
 * Pull-to-refresh and load-more go through getSettles. Page 1 is loaded on each new view and when
 * tab 1 is selected, with no progress dialog. The detail button of a row opens SettleDetActivity
 * with that record's settleId.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.SettleCycleData;
import com.app.jiaojishop.bean.TabData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.SettleDetActivity;
import com.app.jiaojishop.ui.adapter.SettleMesListAdapter;
import com.chanven.lib.cptr.PtrClassicFrameLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import retrofit2.Response;

/**
 * 已结记录：结算记录，20 条一页；点击打开 SettleDetActivity。选中本页签时从第一页重新加载。
 */
public class OrderSettledFragment extends Fragment {

    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    @BindView(R.id.lv_settled)
    ListView lvSettled;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    private Unbinder unbinder;
    /**
     * Lives on the fragment, so records and the page number outlive each view. load is wired to
     * getSettles.
     */
    private final ListPager<SettleCycleData> settles = new ListPager<SettleCycleData>() {
        @Override
        void load(int p) {
            getSettles(p);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_settled, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Built over the pager's items list, so loaded() updates what the adapter shows.
        SettleMesListAdapter adapter = new SettleMesListAdapter(getActivity(), settles.items);
        lvSettled.setAdapter(adapter);
        // The adapter reports the row position. It is used as an index into the same items list.
        adapter.setOnDealOrderClickListener(new SettleMesListAdapter.OnDealOrderClickListener() {
            @Override
            public void onDetClick(SettleMesListAdapter.ViewHolder holder, int position) {
                Intent intent = new Intent(getActivity(), SettleDetActivity.class);
                intent.putExtra("id", settles.items.get(position).settleId);
                startActivity(intent);
            }
        });
        // Must come after the adapter exists, so loaded() can notify it.
        settles.attach(refreshLayout, adapter, llEmpty);
        EventBus.getDefault().register(this);
        // Each new view starts again from page 1, which replaces any rows kept from a previous
        // view.
        getSettles(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Subscribe
    public void onTabData(TabData tabData) {
        // Position 1 is this fragment's tab.
        if (tabData.position == 1) getSettles(1);
    }

    private void getSettles(final int p) {
        // No page size is sent. ListPager.loaded still treats a page of fewer than 20 records as
        // the last one.
        JRequest.getShopApi().getListSettleCycle(p).enqueue(new RetrofitCallback<BaseData<List<SettleCycleData>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<List<SettleCycleData>>> response) {
                // Answers that arrive after the view is destroyed are dropped.
                if (getView() == null) return;
                settles.loaded(p, response.body().data);
            }

            @Override
            public void onError(String message) {
                if (getView() == null) return;
                settles.failed(getActivity(), message);
            }
        });
    }
}
