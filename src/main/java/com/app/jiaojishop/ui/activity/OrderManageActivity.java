/*
 * Lists the shop's orders for one date and one status filter, in pages of 20, with the count,
 * total price and income for that filter. The `page`, `status` and `date` fields are shared by the
 * date picker, the status spinner, the load-more listener and the request callback. Changing
 * either filter resets to page 1 and replaces the list. Load-more raises the page and appends
 * rows. Pull-down refresh never starts, so reloading happens only through the filters. Tapping a
 * row opens the order's detail screen by id.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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
import com.app.jiaojishop.bean.OrderListAndStatusData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.OrderAndStatusAdapter;
import com.app.jiaojishop.utils.StringUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

@NBSInstrumented
public class OrderManageActivity extends AppCompatActivity {

    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    @BindView(R.id.spinner_date)
    MaterialSpinner spinnerDate;
    @BindView(R.id.spinner_state)
    MaterialSpinner spinnerState;
    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.tv_order_price)
    TextView tvOrderPrice;
    @BindView(R.id.tv_order_price_receive)
    TextView tvOrderPriceReceive;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private OrderAndStatusAdapter orderListAdapter;
    /**
     * The same list is handed to the adapter. It is cleared on a refresh, appended to on
     * load-more, and followed each time by `notifyDataSetChanged`.
     */
    private List<OrderListAndStatusData.OrderListBean> orders = new ArrayList<>();
    private DatePicker picker;
    /**
     * One-based page number. Load-more raises it, a filter change resets it to 1, and a failed
     * load-more lowers it again.
     */
    private int page = 1;
    /**
     * Filter code sent to the server. The spinner sets it: 0 all, 1 done, 2 refunded, 3 in
     * progress.
     */
    private int status = 0;
    /**
     * Starts as today's date from `UIUtils.getTime`. A pick replaces it with "year-month-day"
     * built from the picker's strings.
     */
    private String date = UIUtils.getTime(new Date());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_manage);
        ButterKnife.bind(this);
        tvTitle.setText("外卖管理");
        initSelector();
        initOrderList();
    }

    private void initOrderList() {
        // The adapter is attached before the first request, so the first reply only needs to fill
        // the list and notify.
        orderListAdapter = new OrderAndStatusAdapter(OrderManageActivity.this, orders);
        lvOrder.setAdapter(orderListAdapter);
        UIUtils.showPdialog(OrderManageActivity.this);
        getListOrderAndStat(status, page, true);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions inside the loaded list open a detail screen; other positions do
                // nothing.
                if (position < orders.size()) {
                    OrderListAndStatusData.OrderListBean order = orders.get(position);
                    // Only "orderId" is passed, so the detail screen looks the order up by id.
                    Intent intent = new Intent(JjShopApplication.getContext(), OrderDetActivity.class);
                    intent.putExtra("orderId", order.id);
                    startActivity(intent);
                }
            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull-down never starts a refresh, which is why
                // `onRefreshBegin` is empty.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is raised before the request; `onError` lowers it again if the request
                // fails.
                page++;
                getListOrderAndStat(status, page, false);
            }
        });
    }

    private void initSelector() {
        spinnerDate.setText(UIUtils.getTime(new Date()));
        Calendar calendar = Calendar.getInstance();
        picker = new DatePicker(OrderManageActivity.this, DatePicker.YEAR_MONTH_DAY);
        // The picker covers the last 100 years up to this year. It preselects today;
        // `Calendar.MONTH` counts from 0, hence the +1.
        picker.setRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));
        picker.setSelectedItem(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        picker.setAnimationStyle(R.style.Animation_CustomPopup);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Every later request uses the picked date. Resetting to page 1 with a refresh
                // drops rows from the old date.
                date = year + "-" + month + "-" + day;
                spinnerDate.setText(date);
                UIUtils.showPdialog(OrderManageActivity.this);
                page = 1;
                getListOrderAndStat(status, page, true);
            }
        });
        spinnerDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner serves only as a label here: a tap opens the picker and closes the
                // spinner's own dropdown.
                picker.show();
                spinnerDate.collapse();
            }
        });

        spinnerState.setItems("全部", "已完成", "已退款", "进行中");
        spinnerState.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<Object>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                // The status is chosen by matching the item text, so these cases must equal the
                // labels given to `setItems`. For example, "已退款" gives 2, and a text that matches
                // none keeps the previous status.
                switch (item.toString()) {
                    case "全部":
                        status = 0;
                        break;
                    case "已完成":
                        status = 1;
                        break;
                    case "已退款":
                        status = 2;
                        break;
                    case "进行中":
                        status = 3;
                        break;

                }
                UIUtils.showPdialog(OrderManageActivity.this);
                page = 1;
                getListOrderAndStat(status, page, true);
            }
        });
    }

    /**
     * `status` and `page` come in as parameters, but `date` is read from the field. The page size
     * of 20 sent here is the same number the size checks below compare against.
     */
    private void getListOrderAndStat(int status, int page, boolean isRefresh) {
        JRequest.getShopApi().getListOrderAndStat(page, 20, date, status)
                .enqueue(new RetrofitCallback<BaseData<OrderListAndStatusData>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<OrderListAndStatusData>> response) {
                        UIUtils.dismissPdialog();
                        // With null data, only the dialog is dismissed; the list and totals keep
                        // their old values.
                        if (response.body().data != null) {
                            tvOrderCount.setText(response.body().data.cnt+"");
                            // `totalPrice` is parsed as a float and `income` as a double, and both
                            // are shown with two decimals. For example, "12.5" gives "12.50".
                            tvOrderPrice.setText(String.format("%.2f", StringUtils.parseFloat(response.body().data.totalPrice)));
                            String income = String.format("%.2f", StringUtils.parseDouble(response.body().data.income));
                            tvOrderPriceReceive.setText(income);
                            if (isRefresh) {
                                orders.clear();
                            } else {
                                // On load-more, a full page of 20 tells the layout more may
                                // follow; a shorter page tells it the end was reached.
                                if (response.body().data.orderList.size() >= 20) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);
                                }
                            }
                            // Load-more stays on only after a full page. For example, 20 rows keep
                            // it on and 7 turn it off. A last page of exactly 20 keeps it on until
                            // the next request returns fewer.
                            if (response.body().data.orderList.size() >= 20) {
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                refreshLayout.setLoadMoreEnable(false);
                            }
                            orders.addAll(response.body().data.orderList);
                            orderListAdapter.notifyDataSetChanged();
                            // The empty view follows the size of the whole list after appending,
                            // not the size of this page.
                            if (orders.size() == 0) llEmpty.setVisibility(View.VISIBLE);
                            else llEmpty.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        // A failed refresh keeps the page number and the rows already shown.
                        if (!isRefresh) {
                            // The failed page is asked for again on the next load-more.
                            OrderManageActivity.this.page--;
                            refreshLayout.loadMoreComplete(true);
                        }
                        Toast.makeText(OrderManageActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @OnClick({R.id.ib_back, R.id.tv_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_search:
                startActivity(new Intent(JjShopApplication.getContext(), OrderSearchActivity.class));
                break;
        }
    }


}
