/*
 * Detail of one announcement: its title, date and text.
 */
package com.app.jiaojishop.bean;

public class AnnoDetData {
    public String tittle;
    public String addDate;
    public String announcement;
}
