/*
 * Server answer for one page of the order list, with the count and money totals as strings.
 */
package com.app.jiaojishop.bean;

import java.util.ArrayList;
import java.util.List;

/** One page of takeaway orders with the day's totals. */
public class OrderListAndStatusData {
    public int cnt;
    public String totalPrice;
    public String income;
    /**
     * Starts empty, so an answer without a list reads as no orders rather than null.
     */
    public List<OrderListBean> orderList = new ArrayList<>();

    public static class OrderListBean {
        public String id;
        public String num;
        public String strAddDate;
        public int status;
        public String strStatus;
        public String income;
    }
}
