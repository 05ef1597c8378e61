package com.app.jiaojishop.ui.fragment;

/** 已接订单: accepted takeaway orders still under way. */
public class OrderReceivedFragment extends NewOrderListFragment {
    public OrderReceivedFragment() {
        super(1, 5);
    }
}
