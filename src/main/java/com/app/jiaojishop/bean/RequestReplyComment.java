/*
 * Body that CommentApi.getMrc posts as JSON, filled through setters; Gson's default settings leave
 * out any string never set, and an unset userType goes out as 0, so each field should be set
 * before posting.
 */
package com.app.jiaojishop.bean;

/** Request body of a reply to a comment. */
public class RequestReplyComment {
    public String commentId;
    public String content;
    public String userAvatar;
    public String userName;
    public String userNum;
    /** 2 = shop */
    public int userType;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
