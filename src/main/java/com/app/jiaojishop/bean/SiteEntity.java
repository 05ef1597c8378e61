package com.app.jiaojishop.bean;

/** A site (area) of the platform; fullNamePinYin is the first letter, set by the app. */
public class SiteEntity {
    public String id;
    public String fullName;
    public String fullNamePinYin;
}
