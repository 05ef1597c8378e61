/*
 * Lists unsettled records for a date range in one of three kinds, chosen by the "type" extra:
 * orders, group-buy coupons or online-pay orders. onCreate reads the date range and type, wires
 * the list, then calls getData, which shows a progress dialog and dispatches to the fetch method
 * for that type. Refresh and load-more reset or bump the page and call getData again, so every
 * load goes through the same switch. Each fetch callback dismisses the dialog, replaces or extends
 * unsettleOrders and allows more pages only after a 20-item page. Row taps open a detail screen
 * that also depends on type.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.UnsettleOrderListData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.UnsettleOrderListAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 订单列表
 */

public class FinanceOrderListActivity extends AppCompatActivity {

    /**
     * One list shared by all three fetch paths and by the adapter; only the active type ever fills
     * it.
     */
    private List<UnsettleOrderListData> unsettleOrders = new ArrayList<>();
    private UnsettleOrderListAdapter unsettleOrderListAdapter;
    /**
     * getData passes page == 1 as isRefresh, so any load of page 1, whether first load,
     * pull-to-refresh or retry, clears the list before adding.
     */
    private int page = 1;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    @BindView(R.id.lv_order)
    ListView lvOrder;
    /**
     * Date strings are read from the intent and passed unchanged to every request; they are null
     * when the extra is absent.
     */
    private String fromDate;
    private String toDate;
    /**
     * Defaults to 1 when the extra is missing. Any value other than 1, 2 or 3 makes getData do
     * nothing, with no request and no progress dialog.
     */
    private int type;
    /**
     * Set only by getUnsettleQuickList, from the row at clickedPosition.
     */
    private String qulicknum;
    private String clickedId;
    /**
     * Last clicked row. getUnsettleQuickList reads it to pick clickedId and qulicknum from a fetched
     * page.
     */
    private int clickedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_order_list);
        ButterKnife.bind(this);
        tvTitle.setText("订单数量");
        fromDate = getIntent().getStringExtra("fromDate");
        toDate = getIntent().getStringExtra("toDate");
        // type has to be read before initOrderList, which hands it to the adapter and to the click
        // handler.
        type =  getIntent().getIntExtra("type", 1);
        initOrderList();
        getData();
    }

    public void getData() {
        switch (type) {
            case 1:
                UIUtils.showPdialog(this);
                // isRefresh comes from the page value: page 1 gives true and clears the list, page
                // 3 gives false and appends.
                getUnsettleOrderList(fromDate, toDate, page, page == 1);
                break;
            case 2:
                UIUtils.showPdialog(this);
                getUnsettleTickList(fromDate, toDate, page, page == 1);
                break;
            case 3:
                UIUtils.showPdialog(this);
                getUnsettleQuickList(fromDate, toDate, page, page == 1);
                break;
            default:
                break;
        }
    }


    private void initOrderList() {
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                getData();
            }
        });
        // Bumping page before getData makes getData's page == 1 test false, so the fetched page is
        // appended.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                getData();
            }
        });
        unsettleOrderListAdapter = new UnsettleOrderListAdapter(this, unsettleOrders);
        unsettleOrderListAdapter.setType(type);
        lvOrder.setAdapter(unsettleOrderListAdapter);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Recorded before the range check, so even a tap with no matching row updates it;
                // getUnsettleQuickList later reads it.
                clickedPosition = position;
                // Skips taps whose position has no entry in unsettleOrders, so get cannot go out
                // of range.
                if (position < unsettleOrders.size()) {
                    switch (type) {
                        case 1:
                            // Order and coupon rows both read num, but send it under different
                            // extras: "num" for orders and "coupon" for coupons.
                            String num = unsettleOrders.get(position).num;
                            Intent orderintent = new Intent(JjShopApplication.getContext(),OrderDetActivity.class);
                            orderintent.putExtra("num",num);
                            startActivity(orderintent);
                            break;
                        case 2:
                            String coupon = unsettleOrders.get(position).num;
                            Intent couponintent = new Intent(JjShopApplication.getContext(),CouponDetilsActivity.class);
                            couponintent.putExtra("coupon",coupon);
                            startActivity(couponintent);
                            break;
                        case 3:
                            // Online-pay rows pass both the row id and its num to the detail
                            // screen.
                            Intent quickIntent = new Intent(FinanceOrderListActivity.this, QulickDetilsActivity.class);
                            quickIntent.putExtra("id", unsettleOrders.get(position).id);
                            quickIntent.putExtra("qulicknum", unsettleOrders.get(position).num);
                            startActivity(quickIntent);
                        default:
                            break;
                    }
                }
            }
        });
    }


    /**
     * 未结算订单列表
     */
    private void getUnsettleOrderList(final String fromDate, String toDate, int page, final boolean isRefresh) {
        // Orders and online-pay orders use the same endpoint; here the last argument is null,
        // while the online-pay list passes 5.
        JRequest.getShopApi().getUnSettleListData(fromDate, toDate, page,null)
                .enqueue(new RetrofitCallback<BaseData<List<UnsettleOrderListData>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<List<UnsettleOrderListData>>> response) {
                        UIUtils.dismissPdialog();
                        // A null data field only ends the active indicator; the list and the
                        // adapter are not touched.
                        if (response.body().data != null) {
                            if (isRefresh) {
                                // Clearing before the addAll below makes a refresh replace the
                                // rows.
                                unsettleOrders.clear();
                                refreshLayout.refreshComplete();
                            } else {
                                // 20 or more rows counts as a full page, so load-more ends with
                                // true; 15 rows ends it with false.
                                if (response.body().data.size() >= 20) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);
                                }
                            }
                            // Load-more is enabled only after a full page, so a short page stops
                            // further paging until page 1 is loaded again.
                            if (response.body().data.size() >= 20) {
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                refreshLayout.setLoadMoreEnable(false);
                            }
                            unsettleOrders.addAll(response.body().data);
                            unsettleOrderListAdapter.notifyDataSetChanged();
                        } else {
                            if (isRefresh) {
                                refreshLayout.refreshComplete();
                            } else {
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                    }
                    @Override
                    public void onError(String message) {
                        // Unlike the other two lists, this path shows nothing for errors other
                        // than the network message.
                        UIUtils.dismissPdialog();
                        // Only this exact message opens the retry dialog. Any error ends the active
                        // indicator; retry reloads page 1 as a refresh.
                        if (message.equals("网络连接失败")) {
                            showDialog();
                        }
                        if (isRefresh) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(false);
                        }
                    }
                });
    }


    /**
     * 未结算券列表
     */
    private void getUnsettleTickList(final String fromDate, String toDate, int page, final boolean isRefresh) {
        // Coupons use their own endpoint, which takes only the date range and page.
        JRequest.getShopApi().getlistGrouponCoupon(fromDate, toDate, page)
                .enqueue(new RetrofitCallback<BaseData<List<UnsettleOrderListData>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<List<UnsettleOrderListData>>> response) {
                        UIUtils.dismissPdialog();
                        // An empty page is a page too: a refresh then empties the list. A null page
                        // still ends the refresh or load-more indicator.
                        if (response.body().data != null) {
                            if (isRefresh) {
                                unsettleOrders.clear();
                                refreshLayout.refreshComplete();
                            } else {
                                if (response.body().data.size() >= 20) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);
                                }
                            }
                            if (response.body().data.size() >= 20) {
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                refreshLayout.setLoadMoreEnable(false);
                            }
                            unsettleOrders.addAll(response.body().data);
                            unsettleOrderListAdapter.notifyDataSetChanged();
                        } else {
                            if (isRefresh) {
                                refreshLayout.refreshComplete();
                            } else {
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        // Errors other than the network message are shown as a toast. Either way the
                        // active indicator ends; retry reloads page 1 as a refresh.
                        if (message.equals("网络连接失败")) {
                            showDialog();
                        } else {
                            Toast.makeText(FinanceOrderListActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        if (isRefresh) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(false);
                        }
                    }
                });
    }


    /**
     * 在线支付订单列表
     */
    private void getUnsettleQuickList(final String fromDate, String toDate, int page, final boolean isRefresh) {
        // Same endpoint as the order list, with 5 as the last argument.
        JRequest.getShopApi().getUnSettleListData(fromDate, toDate, page, 5)
                .enqueue(new RetrofitCallback<BaseData<List<UnsettleOrderListData>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseData<List<UnsettleOrderListData>>> response) {
                        UIUtils.dismissPdialog();
                        if (response.body().data != null ) {
                            if (isRefresh) {
                                unsettleOrders.clear();
                                refreshLayout.refreshComplete();
                            } else {
                                if (response.body().data.size() >= 20) {
                                    refreshLayout.loadMoreComplete(true);
                                } else {
                                    refreshLayout.loadMoreComplete(false);
                                }

                            }
                            // clickedPosition is checked against this page's size before get, so it
                            // cannot index past the page.
                            boolean hasPosition = clickedPosition < response.body().data.size();
                            if (hasPosition) {
                                // Worked case: clickedPosition 3 with a 20-row page picks row 3 of
                                // that page; clickedPosition 25 with the same page leaves
                                // qulicknum and clickedId unchanged.
                                qulicknum = response.body().data.get(clickedPosition).num;
                            }
                            if (response.body().data.size() >= 20) {
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                refreshLayout.setLoadMoreEnable(false);
                            }
                            if (hasPosition) {
                                clickedId = response.body().data.get(clickedPosition).id;
                                qulicknum =response.body().data.get(clickedPosition).num;
                            }
                            // Rows are appended after the clicked-row lookup, so the lookup only
                            // ever sees the page just fetched, not the whole list.
                            unsettleOrders.addAll(response.body().data);
                            unsettleOrderListAdapter.notifyDataSetChanged();
                        } else {
                            if (isRefresh) {
                                refreshLayout.refreshComplete();
                            } else {
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                    }

                    @Override
                    public void onError(String message) {
                        UIUtils.dismissPdialog();
                        // As for the coupon list.
                        if (message.equals("网络连接失败")) {
                            showDialog();
                        } else {
                            Toast.makeText(FinanceOrderListActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        if (isRefresh) {
                            refreshLayout.refreshComplete();
                        } else {
                            refreshLayout.loadMoreComplete(false);
                        }
                    }
                });
    }


    /**
     * 提示框 当网络连接失败时显示
     */
    private void showDialog(){
        // Non-cancelable warning dialog with two choices: retry or cancel.
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("提示")                                                    //   警告框
                .setContentText("网络连接失败, 请重试!")
                .setConfirmText("重试")
                .setCancelText("取消")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Retry reloads page 1 of this list as a refresh.
                        page = 1;
                        // getData sees page 1, so it shows the progress dialog again and loads as
                        // a refresh.
                        getData();
                        sweetAlertDialog.dismiss();
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // Cancel closes the whole screen rather than just the dialog.
                        FinanceOrderListActivity.this.finish();
                        sweetAlertDialog.dismiss();
                    }
                });
        // Back and outside touches cannot dismiss it, so the user must pick retry or cancel.
        pDialog.setCancelable(false);
        pDialog.show();
    }



    @OnClick(R.id.ib_back)
    public void onClick() {
        // Back button closes the screen.
        finish();
    }
}
