package com.app.jiaojishop.bean;

import java.io.Serializable;

/** A goods category of the shop. */
public class GoodCateData implements Serializable {
    public String id;
    public String name;
}
