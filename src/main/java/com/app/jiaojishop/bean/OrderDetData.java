package com.app.jiaojishop.bean;

import java.util.List;

/** A takeaway order with its goods. */
public class OrderDetData {
    public String id;
    public String num;
    /** "yyyy-MM-dd HH:mm:ss" */
    public String addDate;
    public String strAddDate;
    /** index into OrderStatusEnum */
    public int status;
    public String strStatus;
    public String income;
    public String dailyIndex;
    public String toName;
    public String toPhone;
    public String toAddress;
    public String invoiceTitle;
    /** "date time", null for immediate delivery */
    public String appointmentSendTime;
    public String diningCount;
    public String remark;
    public String strPayMethod;
    /** 0 default label, 10 flash sale, other: named by getListFavor */
    public int favorType;
    public double priceFavor;
    public double priceSend;
    public double pricePackage;
    public double priceCoupon;
    public double priceActual;
    /** points, 100 per yuan */
    public int useBonuspoint;
    /** refund blame: 1 platform, 2 shop */
    public String blame;
    /** 2 late delivery, 3 wrong goods, 4 other */
    public int refundReason;
    public String senderName;
    public String senderPhone;
    public List<GoodsEntity> goods;

    public String getAddDate() {
        return addDate;
    }

    public static class GoodsEntity {
        public String goodName;
        public int goodCount;
        public double goodPrice;
    }
}
