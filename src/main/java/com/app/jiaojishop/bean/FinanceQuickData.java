package com.app.jiaojishop.bean;

/** Detail of a quick-pay order; realPayPrice and useBonuspoint are in fen. */
public class FinanceQuickData {
    public String createDate;
    /** 1 unpaid, 2 paid */
    public int quickPayOrderType;
    public String income;
    public String realPayPrice;
    public int useBonuspoint;
    public String payReduce;
    public String payInfo;
    public String dailyIndex;
}
