package com.app.jiaojishop.ui.fragment;

/** 全部: all coupons of the deal. */
public class TicketAllFragment extends TicketListFragment {
    public TicketAllFragment() {
        super(0);
    }
}
