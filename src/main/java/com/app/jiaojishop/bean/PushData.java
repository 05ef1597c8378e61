package com.app.jiaojishop.bean;

/** EventBus event of a push: 1 orders, 2 settlements, 3 comments, 4 quick-pay orders. */
public class PushData {
    public int event;
}
