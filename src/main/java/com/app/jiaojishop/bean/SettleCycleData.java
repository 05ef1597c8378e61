package com.app.jiaojishop.bean;

/** A settlement message row, or one step of a settlement (status 2 = in progress). */
public class SettleCycleData {
    public String settleId;
    public String addDate;
    public int status;
    public int type;
    public String beginDate;
    public String endDate;
    public double shopIncome;
}
