package com.app.jiaojishop.bean;

import java.io.Serializable;

/** The logged-in shop, stored as "userInfo". */
public class UserInfoData implements Serializable {
    public String id;
    public String name;
    public String phone;
    public String address;
    public String siteId;
    /** 1, 2: platform delivery fee shown; 3, 4: shop's own sender shown */
    public int cooperation;
    public String accountName;
    public String accountNo;
    public String iconServerUrl;
    public String iconPathUrl;
}
