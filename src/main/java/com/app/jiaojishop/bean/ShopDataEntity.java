package com.app.jiaojishop.bean;

/** One shop registered on a phone number. */
public class ShopDataEntity {
    public String id;
    public String name;
}
