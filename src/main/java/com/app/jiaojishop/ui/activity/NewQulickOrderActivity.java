/*
 * Shows one day's quick-pay orders as a paged list. The list reloads on pull, on every return to
 * the foreground and on push event 4, and it grows on load-more. Every load goes through
 * getQuicketPayOrder, which reads the shared page field. A refresh loads page 1 and replaces the
 * list; a load-more loads page+1 and appends to it. In both cases the adapter is then redrawn over
 * the same list. EventBus delivery is active only between onResume and onPause, and on creation
 * the shop's quick-pay order count is stored in preferences.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.OrderStatData;
import com.app.jiaojishop.bean.PushData;
import com.app.jiaojishop.bean.QulickPayData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.NewqulickListAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.app.jiaojishop.utils.UIUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

@NBSInstrumented
public class NewQulickOrderActivity extends AppCompatActivity{

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    /**
     * Backing list handed to the adapter in initOrderList. The adapter shows this same list, so
     * each load changes it in place and then calls notifyDataSetChanged.
     */
    private List<QulickPayData> orderspay = new ArrayList<>();
    private NewqulickListAdapter quicklyPayAdapter;
    /**
     * Page number sent with the next request. Callers set it before calling getQuicketPayOrder,
     * which reads this field rather than taking a parameter. Refreshes reset it to 1 and load-more
     * adds 1.
     */
    private int page; //页数
    /**
     * Formatted once when the activity is constructed and passed as both range bounds, so every
     * load for this instance asks for that same day.
     */
    private String date = UIUtils.getTime(new Date());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_qulick_order);
        ButterKnife.bind(this);
        tvTitle.setText("快付订单");
        initOrderList();
        getQulickOrderCount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the detail screen reloads page 1.
        autoRefresh();
        // Registered here and unregistered in onPause, so pushes are received only while the
        // screen is in the foreground and each registration is paired with an unregistration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 推送回调，event 为 4 时刷新列表
     */
    @Subscribe
    public void onEvent(PushData pushData) {
        // Only event 4 matters here. It reloads the first page in refresh mode, which replaces the
        // list rather than appending to it.
        if (pushData.event == 4){
            page = 1;
            getQuicketPayOrder(date, true);
        }
    }

    private void initOrderList() {
        quicklyPayAdapter = new NewqulickListAdapter(this,orderspay);
        lvOrder.setAdapter(quicklyPayAdapter);
        quicklyPayAdapter.setOnDealOrderClickListener(new NewqulickListAdapter.OnDealOrderClickListener() {

            @Override
            public void onLookClick(NewqulickListAdapter.ViewHolder holder, int position) {
                // The position indexes orderspay directly. This matches the row shown because the
                // adapter was built on this list.
                QulickPayData order = orderspay.get(position);
                Intent intent = new Intent(JjShopApplication.getContext(), QulickDetilsActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", order.quickPayOrderId+"");
                intent.putExtra("qulicknum",order.orderNum);
                startActivity(intent);
            }
        });
        refreshLayout.setPtrHandler(new PtrDefaultHandler(){

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                getQuicketPayOrder(date, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page += 1;
                getQuicketPayOrder(date, false);
            }
        });

    }
    public void getQuicketPayOrder(String date, final boolean isRefresh) {

        // The last argument is a fixed value passed through unchanged. The page is read from the
        // field at call time.
        JRequest.getShopApi().getQulickOrder(page, date,date,"2")
                .enqueue(new RetrofitCallback<BaseData<List<QulickPayData>>>(this) {

                    @Override
                    public void onSuccess(Response<BaseData<List<QulickPayData>>> response) {
                        if (response.body().data != null) {
                            if (isRefresh) {
                                // On refresh the old rows are cleared before the new ones are
                                // added below, so page 1 replaces the list instead of appending to
                                // it.
                                refreshLayout.refreshComplete();
                                orderspay.clear();
                            } else {
                                // A full page of 20 or more tells the footer that more may follow.
                                // For example, 20 rows keep load-more open and 13 rows close it.
                                if (response.body().data != null && response.body().data.size() >= 20) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);

                                }
                            }
                            // Checked after both refresh and load-more. After a refresh that
                            // returns fewer than 20 rows, the load-more footer stays off until a
                            // later load returns 20.
                            if (response.body().data.size() >= 20) {
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                refreshLayout.setLoadMoreEnable(false);

                            }
                            orderspay.addAll(response.body().data);
                            quicklyPayAdapter.notifyDataSetChanged();
                            // Tested on the whole list after the append, so the empty view shows
                            // only when no loaded page has produced any row.
                            if (orderspay.size() == 0) {
                                llEmpty.setVisibility(View.VISIBLE);
                            }else {
                                llEmpty.setVisibility(View.GONE);
                            }
                            UIUtils.dismissPdialog();
                        } else {
                            // With null data the list is left as it was; only the running
                            // indicator is stopped and the server's description is shown.
                            if (isRefresh) {
                                refreshLayout.refreshComplete();
                            } else {
                                refreshLayout.loadMoreComplete(false);

                            }
                            Toast.makeText(NewQulickOrderActivity.this, response.body().description, Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(String message) {
                        // Stopping the matching indicator keeps the header or footer from spinning
                        // after a failed request.
                        if (isRefresh) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(false);

                        }
                        Toast.makeText(NewQulickOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
    }
    private void autoRefresh() {
        // Posts the refresh 50 ms later on the layout's queue instead of calling it directly
        // inside onResume. autoRefresh shows the header and starts onRefreshBegin, which loads
        // page 1.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 50);
    }
    public void onClick() {
        finish();
    }
    /**
     * 获取快付订单数
     */
    public void getQulickOrderCount() {
        // The count is only stored, under "newQulickCount". On error or with no data nothing is
        // written, so the previously stored value stays.
        JRequest.getShopApi().getOrderCount("8",null,null)
                .enqueue(new RetrofitCallback<BaseData<OrderStatData>>(this) {

                    @Override
                    public void onSuccess(Response<BaseData<OrderStatData>> response) {
                        if (response.body().data != null) {
                            SpUtils.putInt("newQulickCount", response.body().data.cnt);
                        }
                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }
    @OnClick({R.id.ib_back})
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
