/*
 * Coupon tab fixed to status 3, the refunded coupons.
 */
package com.app.jiaojishop.ui.fragment;

/** 退款单: refunded coupons. */
public class TicketRefundFragment extends TicketListFragment {
    public TicketRefundFragment() {
        super(3);
    }
}
