package com.app.jiaojishop.bean;

/** EventBus event: a tab was selected. */
public class TabData {
    public int position;

    public TabData(int position) {
        this.position = position;
    }
}
