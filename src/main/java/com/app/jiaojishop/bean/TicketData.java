package com.app.jiaojishop.bean;

/** A group-buy coupon; updateDate is when it was used. */
public class TicketData {
    public GrouponBean grouponBean;
    public String createDate;
    public String updateDate;

    public static class GrouponBean {
        public String title;
        /** in fen */
        public String price;
    }
}
