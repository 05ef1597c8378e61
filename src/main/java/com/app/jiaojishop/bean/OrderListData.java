package com.app.jiaojishop.bean;

/** One row of a takeaway order list. */
public class OrderListData {
    public String id;
    public String num;
    public String strAddDate;
    public int status;
    public String strStatus;
    public String income;
}
