package com.app.jiaojishop.bean;

/** Request body of a feedback (type 1) or complaint (type 2). */
public class ComplaintBean {
    public int type;
    public String link;
    public String content;
    /** 2 = shop */
    public int userType;

    public ComplaintBean(int type, String link, String content, int userType) {
        this.type = type;
        this.link = link;
        this.content = content;
        this.userType = userType;
    }
}
