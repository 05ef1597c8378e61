/*
 * Update notice from the server: newest version, download link and mode.
 */
package com.app.jiaojishop.bean;

public class UpdateData {
    public String updateVersion;
    public String updateLink;
    /** 1 optional, 2 forced */
    public int updateMode;
}
