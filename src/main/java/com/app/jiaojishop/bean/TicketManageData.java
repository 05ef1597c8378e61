package com.app.jiaojishop.bean;

/** One coupon of a group-buy deal; price in fen, updateDate is when it was used. */
public class TicketManageData {
    public String id;
    public String num;
    public String title;
    public String price;
    public int status;
    public String createDate;
    public String updateDate;
}
