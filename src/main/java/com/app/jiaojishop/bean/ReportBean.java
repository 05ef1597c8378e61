/*
 * Body that CommentApi.addReport sends as JSON, filled once by the constructor.
 */
package com.app.jiaojishop.bean;

/** Request body of a comment report. */
public class ReportBean {
    public String orderCommentId;
    public String reason;
    public String content;

    public ReportBean(String orderCommentId, String reason, String content) {
        this.orderCommentId = orderCommentId;
        this.reason = reason;
        this.content = content;
    }
}
