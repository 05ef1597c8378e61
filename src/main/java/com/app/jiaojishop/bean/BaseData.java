package com.app.jiaojishop.bean;

/** Envelope of every server answer. */
public class BaseData<T> {
    public boolean success;
    public int stateCode;
    public String description;
    public T data;
    /** Server time, epoch ms. */
    public long now;
}
