/*
 * Shows the shop's settlement cycles as a paged pull-to-refresh list and stores an unsettled count
 * for later use. onCreate binds views, wires the list and its handlers, then requests the count.
 * Every onResume starts an automatic refresh, so page 1 is reloaded each time the screen becomes
 * visible. Refresh and load-more share the page counter and the settles list, and both go through
 * getFinanceList, whose callback sets the empty view, ends the active indicator and uses a 20-item
 * page to decide whether more pages may load. Tapping a row opens the settlement detail for that
 * row's settleId.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.JjShopApplication;
import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.SettleCycleData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.SettleMesListAdapter;
import com.app.jiaojishop.utils.SpUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class FinanceMesActivity extends AppCompatActivity {

    @BindView(R.id.lv_finance)
    ListView lvFinance;
    @BindView(R.id.ll_empty)
    LinearLayout llEmpty;
    @BindView(R.id.refresh_layout)
    PtrClassicFrameLayout refreshLayout;
    /**
     * Backing list handed to the adapter by reference; getFinanceList clears or extends it in
     * place and then notifies the adapter.
     */
    private List<SettleCycleData> settles = new ArrayList<>();
    private SettleMesListAdapter settleMesListAdapter;
    /**
     * Last requested page number: refresh sets it to 1 and load-more increments it before the
     * request is sent.
     */
    private int page = 1;
    @BindView(R.id.tv_title)
    TextView tvTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_mes);
        ButterKnife.bind(this);
        tvTitle.setText("财务");
        // Adapter and handlers must be in place before onResume's autoRefresh fires, because the
        // refresh handler calls getFinanceList, which writes into the adapter's list.
        initFinanceList();
        getSettleCount();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first showing and on every return from another screen, such as the
        // settlement detail, so the list always restarts from page 1.
        autoRefresh();
    }

    private void initFinanceList() {
        // The adapter receives the same settles instance, so clear and addAll in the callback show
        // up after notifyDataSetChanged.
        settleMesListAdapter = new SettleMesListAdapter(this, settles);
        lvFinance.setAdapter(settleMesListAdapter);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                // isRefresh true makes the callback clear the list before adding, so a refresh
                // replaces rows rather than appending.
                getFinanceList(page, true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                getFinanceList(page, false);
            }
        });
        settleMesListAdapter.setOnDealOrderClickListener(new SettleMesListAdapter.OnDealOrderClickListener() {
            @Override
            public void onDetClick(SettleMesListAdapter.ViewHolder holder, int position) {
                Intent intent = new Intent(JjShopApplication.getContext(),SettleDetActivity.class);
                // position indexes settles directly, and the settleId is sent under the "id"
                // extra.
                intent.putExtra("id",settles.get(position).settleId);
                startActivity(intent);
            }
        });
    }


    /**
     * 获取财务列表
     *
     * @param page
     * @param isRefresh
     */
    private void getFinanceList(final int page, final boolean isRefresh) {
        JRequest.getShopApi().getListSettleCycle(page).enqueue(new RetrofitCallback<BaseData<List<SettleCycleData>>>(this) {
            @Override
            public void onSuccess(Response<BaseData<List<SettleCycleData>>> response) {

                // A null data field ends whichever indicator is running and leaves the list and
                // empty view untouched.
                if (response.body().data!= null) {
                    if (isRefresh) {
                        // The empty view is decided only on a refresh; a load-more result never
                        // shows or hides it.
                        if (response.body().data.size()!= 0) {
                            llEmpty.setVisibility(View.GONE);
                        } else {
                            llEmpty.setVisibility(View.VISIBLE);
                        }
                        refreshLayout.refreshComplete();
                        // Clearing comes before the addAll below, so the fresh page 1 replaces the
                        // old rows.
                        settles.clear();
                    } else {
                        // A page of 20 or more counts as full: 20 rows end load-more with true,
                        // while 12 rows end it with false.
                        if (response.body().data.size() >= 20) {
                            refreshLayout.loadMoreComplete(true);
                        } else {
                            refreshLayout.loadMoreComplete(false);
                        }
                    }
                    // Load-more stays enabled only after a full page, so after a 12-row page the
                    // list stops asking for more until the next refresh.
                    if (response.body().data.size() >= 20) {
                        refreshLayout.setLoadMoreEnable(true);
                    } else {
                        refreshLayout.setLoadMoreEnable(false);
                    }
                    settles.addAll(response.body().data);
                    settleMesListAdapter.notifyDataSetChanged();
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
                // A failed refresh shows the empty view and ends the refresh; a failed load-more
                // ends it with false.
                if (isRefresh) {
                    llEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.refreshComplete();
                } else {
                    refreshLayout.loadMoreComplete(false);
                }
            }
        });
    }


    /**
     * 获取未结算数量
     */
    private void getSettleCount() {
        JRequest.getShopApi().getSettleCount().enqueue(new RetrofitCallback<BaseData<Integer>>(this) {
            @Override
            public void onSuccess(Response<BaseData<Integer>> response) {
                // Stores the count under the "settleCount" key through SpUtils; errors are ignored
                // and leave any stored value as it was.
                SpUtils.putInt("settleCount", response.body().data);
            }
            @Override
            public void onError(String message) {
            }
        });
    }


    private void autoRefresh() {
        // The autoRefresh call is posted to the layout with a 50 ms delay instead of being called
        // directly from onResume.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 50);
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        // Back button closes the screen.
        finish();
    }
}
