/*
 * Lists the unsettled periods in one request, without paging, and replaces the whole list each
 * time. A row opens FinanceDetActivity with that row's period, type, count and income. A result of
 * 101 reloads the list, as do a new view and selecting tab 0. Every load shows the progress
 * dialog, and an answer that arrives after the view is gone only closes it.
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.SettleDetData;
import com.app.jiaojishop.bean.TabData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.activity.FinanceDetActivity;
import com.app.jiaojishop.ui.adapter.NewOrderUnsettleAdapter;
import com.app.jiaojishop.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 待结订单：每种订单类型（外卖、团购、快付）一行未结算的周期、订单数和金额；点击进入 FinanceDetActivity 结算，结算成功（101）后重新加载。
 */
public class NewOrderUnsettleFragment extends Fragment {

    /**
     * Links the launch in onItemClick to the check in onActivityResult.
     */
    private static final int REQUEST_SETTLE = 100;
    @BindView(R.id.lv_unsettle)
    ListView lvUnsettle;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    private Unbinder unbinder;
    /**
     * Owned by the fragment and shared with the adapter. Each successful answer clears and refills
     * it.
     */
    private final List<SettleDetData> unsettles = new ArrayList<>();
    private NewOrderUnsettleAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_order_unsettle, container, false);
        unbinder = ButterKnife.bind(this, view);
        adapter = new NewOrderUnsettleAdapter(getActivity(), unsettles);
        lvUnsettle.setAdapter(adapter);
        lvUnsettle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks beyond the loaded rows are ignored.
                if (position < unsettles.size()) {
                    SettleDetData unsettle = unsettles.get(position);
                    Intent intent = new Intent(getActivity(), FinanceDetActivity.class);
                    // The row's beginDate and endDate travel as fromDate and toDate, and its
                    // shopIncome travels as orderTotalPrice.
                    intent.putExtra("fromDate", unsettle.beginDate);
                    intent.putExtra("toDate", unsettle.endDate);
                    intent.putExtra("type", unsettle.type);
                    intent.putExtra("orderCount", unsettle.orderCnt);
                    intent.putExtra("orderTotalPrice", unsettle.shopIncome);
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with REQUEST_SETTLE.
                    startActivityForResult(intent, REQUEST_SETTLE);
                }
            }
        });
        EventBus.getDefault().register(this);
        // Loads after the adapter and the registration are in place, so the first answer has
        // somewhere to go.
        getUnsettles();
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101: 已结算
        if (requestCode == REQUEST_SETTLE && resultCode == 101) getUnsettles();
    }

    @Subscribe
    public void onTabData(TabData tabData) {
        // Position 0 is the tab this fragment answers to.
        if (tabData.position == 0) getUnsettles();
    }

    private void getUnsettles() {
        UIUtils.showPdialog(getActivity());
        JRequest.getShopApi().getUnsettleStat().enqueue(new RetrofitCallback<BaseData<List<SettleDetData>>>(getActivity()) {
            @Override
            public void onSuccess(Response<BaseData<List<SettleDetData>>> response) {
                UIUtils.dismissPdialog();
                if (getView() == null) return;
                unsettles.clear();
                // The server list is taken whole. An empty list shows the empty view on the next
                // line.
                unsettles.addAll(response.body().data);
                adapter.notifyDataSetChanged();
                llEmpty.setVisibility(unsettles.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(String message) {
                UIUtils.dismissPdialog();
                if (getView() == null) return;
                // A failed load keeps the rows already shown and only reports the message.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
