package com.app.jiaojishop.bean;

/** One announcement in the list. */
public class AnnoListData {
    public String id;
    public String tittle;
    public String addDate;
}
