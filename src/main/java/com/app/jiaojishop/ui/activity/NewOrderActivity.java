/*
 * Order screen with two fragments, unreceived and received orders, that a segmented tab layout
 * swaps into fl_content. Titles and fragments are index-aligned, so position 0 is unreceived and
 * position 1 is received. Each tab selection posts a TabData carrying the new position on
 * EventBus, where any subscriber can react to the switch. Reselecting the current tab does
 * nothing.
 */
package com.app.jiaojishop.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.TabData;
import com.app.jiaojishop.ui.fragment.OrderReceivedFragment;
import com.app.jiaojishop.ui.fragment.OrderUnreceivedFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class NewOrderActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_layout)
    SegmentTabLayout tabLayout;
    String[] titles = {"未接订单", "已接订单"};
    ArrayList<Fragment> fragments = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);
        ButterKnife.bind(this);
        tvTitle.setText("外卖订单");
        // Add order must match titles, because the tab layout pairs titles[i] with
        // fragments.get(i).
        fragments.add(new OrderUnreceivedFragment());
        fragments.add(new OrderReceivedFragment());

        tabLayout.setTabData(titles, this, R.id.fl_content, fragments);

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The posted position is 0 for unreceived and 1 for received, following the titles
                // order.
                EventBus.getDefault().post(new TabData(position));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

    }
    /**
     * Back icon only closes this screen.
     */
    @OnClick(R.id.iv_back)
    public void onClick() {

        finish();

    }
}
