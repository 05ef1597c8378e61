package com.app.jiaojishop.bean;

/** A group-buy deal; price in fen. */
public class TicketStateData {
    public int grouponInfoId;
    public String title;
    public String price;
    public String beginDate;
    public String endDate;
}
