/*
 * Lists the shop's group-buy deals in two tabs, expireType 2 for going and 4 for finished, and
 * loads them a page at a time. All fetches go through getTicketStateList: a refresh replaces
 * ticketalls, while a load-more appends to it. A page size of 20 decides whether more pages may
 * follow. A tab click resets the page to 1 and reloads, and each request remembers its tab, so a
 * late answer for the old tab is dropped. Tapping a row opens TicketManageActivity with that
 * deal's id and title.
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

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.BaseData;
import com.app.jiaojishop.bean.TicketStateData;
import com.app.jiaojishop.http.JRequest;
import com.app.jiaojishop.http.RetrofitCallback;
import com.app.jiaojishop.ui.adapter.TicketStateAdapter;
import com.app.jiaojishop.utils.UIUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

@NBSInstrumented
public class TicketStateManageActivity extends AppCompatActivity implements View.OnClickListener {
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    @BindView(R.id.tv_going)
    TextView tvGoing;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.refresh_layout_ticket_state)
    PtrClassicFrameLayout refreshLayoutTicketState;
    @BindView(R.id.ticket_empty)
    LinearLayout ticketEmpty;
    @BindView(R.id.lv_ticket_state)
    ListView lvTicketState;
    private TicketStateAdapter ticketStateAdapter;

    /**
     * Holds the last page requested. It is raised before a load-more, lowered again by
     * loadMoreFailed, and reset to 1 on a tab switch.
     */
    private int page = 1;
    private int expireType = 2;
    private List<TicketStateData> ticketalls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_state_manage);
        ButterKnife.bind(this);
        expireType = 2;
        getInitTicketList();
        tvGoing.setOnClickListener(this);
        // ButterKnife already bound these views through @OnClick. This call replaces that listener
        // with the activity itself, and both routes lead to onClick, so a tap still runs it once.
        tvFinish.setOnClickListener(this);
    }

    private void getInitTicketList() {
        ticketStateAdapter = new TicketStateAdapter(this, ticketalls);
        lvTicketState.setAdapter(ticketStateAdapter);
        ticketStateAdapter.setExpireType(expireType);
        UIUtils.showPdialog(this);
        // The first page is loaded as a refresh, so the list is cleared rather than appended to.
        getTicketStateList(page, true);

        refreshLayoutTicketState.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false refuses the pull gesture, so data comes only from the first
                // load, tab clicks and load-more.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            }
        });
        refreshLayoutTicketState.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // For example, from page 1 a load-more asks for page 2. If that fails, page drops
                // back to 1, and the next load-more asks for page 2 again.
                page++;
                getTicketStateList(page, false);
            }
        });

        lvTicketState.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view,position,this);
                Intent intent = new Intent(TicketStateManageActivity.this, TicketManageActivity.class);
                TicketStateData dataBean = ticketalls.get(position);
                //传递券拉状态id给详情管理页面
                intent.putExtra("id", dataBean.grouponInfoId);
                intent.putExtra("title", dataBean.title);
                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();

            }
        });
    }

    public void getTicketStateList(int page, final boolean isRefresh) {
        // The tab this request is for: an answer that arrives after a tab switch is not added.
        final int type = expireType;
        JRequest.getShopApi().getListGroupon(page, type).enqueue(new RetrofitCallback<BaseData<List<TicketStateData>>>(this) {
            @Override
            public void onSuccess(Response<BaseData<List<TicketStateData>>> response) {
                UIUtils.dismissPdialog();
                // A null data list or a stale tab skips every update. A load-more still closes its
                // footer through loadMoreFailed, while a refresh then changes nothing.
                if (response.body().data != null && type == expireType) {
                    if (isRefresh) {
                        ticketalls.clear();
                    } else {
                        // A full page of 20 or more items means more may follow, and
                        // loadMoreComplete is told so. For example, page 2 returning 7 items ends
                        // the paging.
                        if (response.body().data.size() >= 20) {
                            refreshLayoutTicketState.loadMoreComplete(true);
                        } else {
                            refreshLayoutTicketState.loadMoreComplete(false);
                        }
                    }
                    // This also runs for refreshes, so a first page shorter than 20 items turns
                    // load-more off right away.
                    if (response.body().data.size() >= 20) {
                        refreshLayoutTicketState.setLoadMoreEnable(true);
                    } else {
                        refreshLayoutTicketState.setLoadMoreEnable(false);
                    }

                    ticketalls.addAll(response.body().data);
                    ticketStateAdapter.notifyDataSetChanged();

                    // The check runs after the add, so the empty view shows only when the whole
                    // list is empty, not just this page.
                    if (ticketalls.size() == 0) {
                        ticketEmpty.setVisibility(View.VISIBLE);
                    } else {
                        ticketEmpty.setVisibility(View.GONE);
                    }
                } else if (!isRefresh) {
                    loadMoreFailed(type);
                }
            }

            @Override
            public void onError(String msg) {
                UIUtils.dismissPdialog();
                // A failed refresh keeps the old rows and only shows the message; a failed
                // load-more also rolls the page back.
                if (!isRefresh) loadMoreFailed(type);
                Toast.makeText(TicketStateManageActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Ends a load-more that brought nothing; the same page is asked again next time. */
    private void loadMoreFailed(int type) {
        // A tab switch has already reset page to 1 for the new tab. Lowering it here would set it
        // to 0, so the next load-more would fetch page 1 again.
        if (type == expireType) page--;
        refreshLayoutTicketState.loadMoreComplete(true);
    }

    @OnClick({R.id.ib_back,R.id.tv_going, R.id.tv_finish})
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_going:
                expireType = 2;
                // The new tab is fetched as a refresh, so the old tab's rows stay on screen until
                // the answer clears them.
                page = 1;
                ticketStateAdapter.setExpireType(expireType);
                lvTicketState.smoothScrollToPosition(0);
                tvGoing.setTextColor(getResources().getColor(R.color.white));
                tvGoing.setBackgroundResource(R.drawable.nav_complete_left_selected);
                tvFinish.setTextColor(getResources().getColor(R.color.gray));
                tvFinish.setBackgroundResource(R.drawable.nav_conduct_right_normal);
                getTicketStateList(page, true);
                break;
            case R.id.tv_finish:
                expireType = 4;
                page = 1;
                ticketStateAdapter.setExpireType(expireType);
                lvTicketState.smoothScrollToPosition(0);
                tvFinish.setTextColor(getResources().getColor(R.color.white));
                tvFinish.setBackgroundResource(R.drawable.nav_complete_right_selected);
                tvGoing.setTextColor(getResources().getColor(R.color.gray));
                tvGoing.setBackgroundResource(R.drawable.nav_conduct_left_normal);
                getTicketStateList(page, true);
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }

}
