/*
 * Shows one day's quick-pay totals (order count, total price, income) above a paged list of that
 * day's quick-pay orders. On creation, and again whenever a date is picked, getQuickStat loads the
 * totals and, only on success, calls getQuicketPayOrder with isRefresh true, which clears and
 * refills the list. Scrolling to the end calls getQuicketPayOrder with isRefresh false to append
 * the next page. The fields page, date and orderspay are shared by these paths; orderspay is also
 * the list the adapter displays.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.qqtheme.framework.picker.DatePicker;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.OrderStatData;
import com.app.jiaojishop.bean.QulickPayData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.QuicklyPayAdapter;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

/**
 * description：快付管理
 */

@NBSInstrumented
public class OrderQulickManageActivity extends AppCompatActivity {

    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_search)
    TextView tvSearch;
    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.tv_order_price_receive)
    TextView tvOrderPriceReceive;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.spinner_date)
    MaterialSpinner spinnerDate;
    @BindView(R.id.spinner_state)
    MaterialSpinner spinnerState;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    private QuicklyPayAdapter quicklyPayAdapter;
    /**
     * 1-based index of the last list page requested; load-more raises it before asking, a failed
     * load-more lowers it again, and a date pick resets it to 1.
     */
    private int page = 1;
    /**
     * The adapter holds this same list, so it is only changed in place (clear/addAll) and each
     * change is followed by notifyDataSetChanged; reassigning the field would leave the adapter
     * showing the old list.
     */
    private List<QulickPayData> orderspay = new ArrayList<>();
    private DatePicker picker;
    //时间
    private String date = UIUtils.getTime(new Date());
    //列表快付类型
    private int type = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_qulick_manage);
        ButterKnife.bind(this);
        tvTitle.setText("快付管理");
        initSelector();
        initOrderList();
    }

    // 设置日期、状态选择器
    private void initSelector() {
        // 日期选择
        spinnerDate.setText(UIUtils.getTime(new Date()));
        Calendar calendar = Calendar.getInstance();
        picker = new DatePicker(this, DatePicker.YEAR_MONTH_DAY);
        // If the current year is Y, the picker offers years from Y-100 through Y.
        picker.setRange(calendar.get(Calendar.YEAR) - 100,
                calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based while the picker takes months from 1, so January (0) is
        // passed as 1.
        picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        picker.setAnimationStyle(R.style.Animation_CustomPopup);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // The picked parts are joined with hyphens; this string later serves as both the
                // start and the end date of the queries.
                date = year + "-" + month + "-" + day;
                spinnerDate.setText(date);
                // Reset so the list reload chained from getQuickStat starts at the first page
                // again.
                page = 1;
                UIUtils.showPdialog(OrderQulickManageActivity.this);
                getQuickStat(type, date);
            }
        });

        spinnerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                picker.show();
                // The spinner would otherwise open its own dropdown; the date comes from the
                // picker instead.
                spinnerDate.collapse();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 状态
        String[] states = {"        全部"};
        spinnerState.setItems(states);
        // Only one state entry exists and the spinner is disabled, so the state filter never
        // changes and its listener does nothing.
        spinnerState.setEnabled(false);
        spinnerState.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {

            }
        });
    }

    //初始化订单列表
    private void initOrderList() {
        quicklyPayAdapter = new QuicklyPayAdapter(this, orderspay);
        lvOrder.setAdapter(quicklyPayAdapter);
        // The dialog shown here is dismissed by whichever request callback runs next.
        UIUtils.showPdialog(OrderQulickManageActivity.this);
        getQuickStat(type, date);

        //订单详情
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Positions at or beyond the data size are ignored, so get() is never called out
                // of range.
                if (position < orderspay.size()) {
                    QulickPayData order = orderspay.get(position);
                    Intent intent = new Intent(JjShopApplication.getContext(), QulickDetilsActivity.class);
                    // The detail screen receives type 1, the order id as a string, and the order
                    // number.
                    intent.putExtra("type", 1);
                    intent.putExtra("id", "" + order.quickPayOrderId);
                    intent.putExtra("qulicknum", order.orderNum);
                    startActivity(intent);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        //刷新
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull-down refresh never starts, which is why
                // onRefreshBegin is empty; only load-more is active.
                return false;
            }
        });
        //循环加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is raised before the request; onError lowers it again so the same page
                // is asked for next time.
                page += 1;
                getQuicketPayOrder(type, page, date, false);
            }
        });
    }

    //获取快付data
    public void getQuickStat(final int type, final String date) {
        // The same date is sent as both bounds, so the totals cover a single day.
        JRequest.getShopApi().getStatQulickpay(date, date, "2")
                .enqueue(new RetrofitCallback<BaseData<OrderStatData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<OrderStatData>> response) {
                        UIUtils.dismissPdialog();
                        // If data is null, nothing is updated and the list is not reloaded.
                        if (response.body().data != null){
                            tvOrderCount.setText("" + response.body().data.cnt);
                            // Shown with two decimals, e.g. "12.5" becomes "12.50".
                            tvOrderPrice.setText(String.format("%.2f",StringUtils.parseDouble(response.body().data.totalPrice)));
                            String priceReceive = String.format("%.2f",StringUtils.parseDouble(response.body().data.income));
                            tvOrderPriceReceive.setText(priceReceive);
                            // Runs only after the totals arrive, as a refresh, using the current
                            // page field, which is 1 on first load and after a date pick.
                            getQuicketPayOrder(type, page, date, true);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        Toast.makeText(OrderQulickManageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //获取快付订单列表
    public void getQuicketPayOrder(int type, int page, final String date, final boolean isRefresh) {
        // This page is the parameter, which shadows the field of the same name.
        JRequest.getShopApi().getQulickOrder(page, date, date, "2")
                .enqueue(new RetrofitCallback<BaseData<List<QulickPayData>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<List<QulickPayData>>> response) {
                        UIUtils.dismissPdialog();
                        if (response.body().data != null){
                            // A refresh replaces the list; a load-more instead ends the loading
                            // footer, passing true when a full page of 20 came back.
                            if (isRefresh)
                                orderspay.clear();
                            else {
                                if (response.body().data.size() >= 20)
                                    refreshLayout.loadMoreComplete(true);
                                else
                                    refreshLayout.loadMoreComplete(false);
                            }

                            // 20 rows are taken as a full page: 20 or more keeps load-more on,
                            // while fewer, e.g. 7, means the last page was reached and turns it
                            // off.
                            if (response.body().data.size() >= 20)
                                refreshLayout.setLoadMoreEnable(true);
                            else
                                refreshLayout.setLoadMoreEnable(false);
                            orderspay.addAll(response.body().data);
                            quicklyPayAdapter.notifyDataSetChanged();
                            // The empty view depends on the whole merged list, not on the size of
                            // this page.
                            if (orderspay.size() == 0)
                                llEmpty.setVisibility(View.VISIBLE);
                            else
                                llEmpty.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        // Only a failed load-more changes page and the footer; a failed refresh
                        // leaves the list as it was.
                        if (!isRefresh) {
                            // The failed page is asked for again on the next load-more.
                            OrderQulickManageActivity.this.page--;
                            refreshLayout.loadMoreComplete(true);
                        }
                        Toast.makeText(OrderQulickManageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @OnClick({R.id.ib_back, R.id.tv_search})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_search:
                // Opens the quick-pay search screen.
                startActivity(new Intent(JjShopApplication.getContext(), QulickSearchActivity.class));
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
