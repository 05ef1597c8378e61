package com.app.jiaojishop.ui.fragment;

/** 未消费: coupons not used yet. */
public class TicketUnExpenseFragment extends TicketListFragment {
    public TicketUnExpenseFragment() {
        super(1);
    }
}
