package com.app.jiaojishop.ui.fragment;

/** 未接订单: new takeaway orders waiting to be accepted. */
public class OrderUnreceivedFragment extends NewOrderListFragment {
    public OrderUnreceivedFragment() {
        super(0, 4);
    }
}
