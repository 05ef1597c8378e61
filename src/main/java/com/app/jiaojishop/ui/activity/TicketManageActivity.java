/*
 * Shows the tickets of one group-buy deal in four swipeable tabs: all, unconsumed, consumed and
 * refunds. The deal id and title come from the launching intent. The title goes to the header, and
 * the id is put into one Bundle that every tab fragment receives as its arguments. One title array
 * and one fragment list feed both the pager adapter and the tab strip, so tab i and page i always
 * describe the same fragment.
 */
package com.app.jiaojishop.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.ui.adapter.TicketManageAdapter;
import com.app.jiaojishop.ui.fragment.TicketAllFragment;
import com.app.jiaojishop.ui.fragment.TicketExpenseFragment;
import com.app.jiaojishop.ui.fragment.TicketRefundFragment;
import com.app.jiaojishop.ui.fragment.TicketUnExpenseFragment;
import com.app.jiaojishop.utils.ViewFindUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class TicketManageActivity extends AppCompatActivity {
    private ArrayList<Fragment> mFragments = new ArrayList<>();//用户存储Fragment
    /**
     * There are four titles, one for each fragment added in onCreate; the adapter and the tab
     * strip both read this array.
     */
    private final String[] mTitles = {
            "全部", "未消费", "已消费", "退款单"
    };
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ib_back)
    ImageButton ibBack;
    private TicketManageAdapter ticketManageAdapter;
    private Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_manage);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // When the caller sets no "id", 4 is used. TicketStateManageActivity passes the deal's
        // grouponInfoId under this key.
        int id = intent.getIntExtra("id",4);
        String title = intent.getStringExtra("title");
        // The same Bundle object is given to all four fragments, so each one reads the same id.
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        tvTitle.setText(title);
        //注意：fragmentList.add()方法的调用顺序必须和数组mTitles初始化顺序一致，以保证Tab的title和Fragment的页面匹配
        TicketAllFragment ticketAllFragment = new TicketAllFragment();
        ticketAllFragment.setArguments(bundle);
        TicketUnExpenseFragment ticketUnExpenseFragment = new TicketUnExpenseFragment();
        ticketUnExpenseFragment.setArguments(bundle);
        TicketExpenseFragment ticketExpenseFragment = new TicketExpenseFragment();
        ticketExpenseFragment.setArguments(bundle);
        TicketRefundFragment ticketRefundFragment = new TicketRefundFragment();
        ticketRefundFragment.setArguments(bundle);
        mFragments.add(ticketAllFragment);
        mFragments.add(ticketUnExpenseFragment);
        mFragments.add(ticketExpenseFragment);
        mFragments.add(ticketRefundFragment);
        //非联动ViewPager
        View decorView = getWindow().getDecorView();
        ViewPager vp = ViewFindUtils.find(decorView, R.id.ticket_manange_vp);
        ticketManageAdapter = new TicketManageAdapter(getSupportFragmentManager(), mTitles, mFragments);
        vp.setAdapter(ticketManageAdapter);
        final SlidingTabLayout ticketManageTab = ViewFindUtils.find(decorView, R.id.ticket_manage_tab);
        // The tab strip gets the same titles and fragment list as the adapter, so a tab tap and a
        // swipe land on the same page.
        ticketManageTab.setViewPager(vp, mTitles, TicketManageActivity.this, mFragments);
    }

    @OnClick(R.id.ib_back)
    public void onClick(View view) {
        // The trace calls wrap the switch, and the exit call must run after every branch, so a
        // case added here should not return early.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.ib_back:
                finish();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
