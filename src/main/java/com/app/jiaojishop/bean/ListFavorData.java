package com.app.jiaojishop.bean;

/** A promotion applied to an order. */
public class ListFavorData {
    public String name;
}
