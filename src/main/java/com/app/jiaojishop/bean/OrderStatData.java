package com.app.jiaojishop.bean;

/** Count and totals of orders. */
public class OrderStatData {
    public int cnt;
    public String totalPrice;
    public String income;
}
