package com.app.jiaojishop.bean;

/** A settlement; type 1 takeaway, 2 group buy, 3 quick pay. */
public class SettleDetData {
    public String beginDate;
    public String endDate;
    public int type;
    public double shopIncome;
    public int orderCnt;
}
