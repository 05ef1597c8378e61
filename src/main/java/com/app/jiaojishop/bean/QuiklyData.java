package com.app.jiaojishop.bean;

/** A quick-pay order found by its number. */
public class QuiklyData {
    public long quickPayOrderId;
    public String createDate;
    public int quickPayOrderType;
    public String income;
    public String realPayPrice;
}
