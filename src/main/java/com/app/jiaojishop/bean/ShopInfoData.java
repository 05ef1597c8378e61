package com.app.jiaojishop.bean;

/** Shop details, with the settlement bank account. */
public class ShopInfoData {
    public String id;
    public String name;
    public String phone;
    public String address;
    public String accountName;
    public String accountNo;
    /** 店铺公告 */
    public String notice;
    /** 1 营业中, 0 休息中 */
    public int openStatus;
}
