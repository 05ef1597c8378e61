package com.app.jiaojishop.bean;

/** Comment counts; avgCount is a 10-point score. */
public class CommentCntData {
    public String allCount;
    public String goodCount;
    public String midCount;
    public String badCount;
    public String avgCount;
}
