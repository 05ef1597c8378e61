package com.app.jiaojishop.bean;

import java.io.Serializable;

/** One quick-pay order; amounts realPayPrice and useBonuspoint are in fen. */
public class QulickPayData implements Serializable {
    public long quickPayOrderId;
    public String orderNum;
    public String createDate;
    /** 1 unpaid, 2 paid */
    public int quickPayOrderType;
    public String income;
    public String realPayPrice;
    public int useBonuspoint;
}
