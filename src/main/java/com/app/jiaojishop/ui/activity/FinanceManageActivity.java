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
import com.app.jiaojishop.ui.fragment.NewOrderUnsettleFragment;
import com.app.jiaojishop.ui.fragment.OrderSettledFragment;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class FinanceManageActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tab_layout)
    SegmentTabLayout tabLayout;
    /**
     * Titles and fragments are matched by index, so both lists must keep the same order and
     * length.
     */
    String[] titles = {"待结订单", "已结记录"};
    ArrayList<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_manage);
        ButterKnife.bind(this);
        tvTitle.setText("财务对账");

        fragments.add(new NewOrderUnsettleFragment());
        fragments.add(new OrderSettledFragment());

        // fl_content is the container in which the layout swaps the fragments.
        tabLayout.setTabData(titles, this, R.id.fl_content, fragments);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                EventBus.getDefault().post(new TabData(position));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    @OnClick(R.id.ib_back)
    public void onClick() {
        finish();
    }
}
