package com.app.jiaojishop.bean;

/** One order, coupon or quick-pay order behind a settlement. */
public class UnsettleOrderListData {
    public String id;
    public String num;
    public String strAddDate;
    public String income;
}
