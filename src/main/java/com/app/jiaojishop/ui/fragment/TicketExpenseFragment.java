/*
 * Coupon tab fixed to status 2, the used coupons.
 */
package com.app.jiaojishop.ui.fragment;

/** 已消费: used coupons. */
public class TicketExpenseFragment extends TicketListFragment {
    public TicketExpenseFragment() {
        super(2);
    }
}
