/*
 * Home screen of entry buttons. ButterKnife binds the layout's views and click handler in
 * onCreateView, and one onClick maps each button id to an activity class and starts it. Only the
 * errand entry adds extra data: a UserInfoData read from SpUtils under the userInfo key.
 */
package com.app.jiaojishop.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.app.jiaojishop.R;
import com.app.jiaojishop.bean.UserInfoData;
import com.app.jiaojishop.ui.activity.AnnoActivity;
import com.app.jiaojishop.ui.activity.CommentManageActivity;
import com.app.jiaojishop.ui.activity.FinanceManageActivity;
import com.app.jiaojishop.ui.activity.GoodCateManageActivity;
import com.app.jiaojishop.ui.activity.NewOrderActivity;
import com.app.jiaojishop.ui.activity.OrderManageActivity;
import com.app.jiaojishop.ui.activity.OrderQulickManageActivity;
import com.app.jiaojishop.ui.activity.RunOrderActivity;
import com.app.jiaojishop.ui.activity.ShopMainTainActivity;
import com.app.jiaojishop.ui.activity.TicketSearchActivity;
import com.app.jiaojishop.ui.activity.TicketStateManageActivity;
import com.app.jiaojishop.utils.SpUtils;

/**
 * 首页：各管理功能的入口
 */
public class HomeFragment extends Fragment {

    /**
     * Returned by ButterKnife.bind and released in onDestroyView; it is only valid between those
     * two calls.
     */
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here drops the view references when the view is destroyed, while the fragment
        // itself may live on, as on the back stack.
        unbinder.unbind();
    }

    @OnClick({R.id.tv_new_order, R.id.tv_order_manage, R.id.tv_qulick_manage, R.id.tv_finance, R.id.tv_comment,
            R.id.tv_good_cate, R.id.tv_shop_maintain, R.id.tv_ticket_state, R.id.tv_ticket_search, R.id.tv_run_order, R.id.tv_anno})
    public void onClick(View view) {
        // Assigned in every branch, default included, so it is always set before the Intent is
        // built.
        Class<?> target;
        // Only the ids listed in @OnClick are routed here.
        switch (view.getId()) {
            case R.id.tv_new_order:
                target = NewOrderActivity.class;
                break;
            case R.id.tv_order_manage:
                target = OrderManageActivity.class;
                break;
            case R.id.tv_qulick_manage:
                target = OrderQulickManageActivity.class;
                break;
            case R.id.tv_finance:
                target = FinanceManageActivity.class;
                break;
            case R.id.tv_comment:
                target = CommentManageActivity.class;
                break;
            case R.id.tv_good_cate:
                target = GoodCateManageActivity.class;
                break;
            case R.id.tv_shop_maintain:
                target = ShopMainTainActivity.class;
                break;
            case R.id.tv_ticket_state:
                target = TicketStateManageActivity.class;
                break;
            case R.id.tv_ticket_search:
                target = TicketSearchActivity.class;
                break;
            case R.id.tv_run_order:
                target = RunOrderActivity.class;
                break;
            // tv_anno lands here, as would any other id added to @OnClick without its own case.
            default:
                target = AnnoActivity.class;
                break;
        }
        Intent intent = new Intent(getActivity(), target);
        // Class objects are compared by identity here. The cast below on the SpUtils bean selects
        // the putExtra overload for the type UserInfoData implements.
        if (target == RunOrderActivity.class) {
            // 拍照跑腿需要店铺信息（取货人、地址）
            intent.putExtra("userInfo", (UserInfoData) SpUtils.getBean("userInfo"));
        }
        startActivity(intent);
    }
}
