/*
 * Plain data for one reply to a comment, read through getters. It is Serializable because
 * ShopCommentData.Entity, which is serialized, holds a list of replies.
 */
package com.app.jiaojishop.bean;

import java.io.Serializable;

/** A reply to a comment. */
public class Reply implements Serializable {
    public String content;
    public String userName;
    /** 2 = shop */
    public int userType;
    public String userNum;
    public String userId;
    public String userAvatar;
    public String time;
    public String dateFormat;

    public String getContent() {
        return content;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getTime() {
        return time;
    }
}
